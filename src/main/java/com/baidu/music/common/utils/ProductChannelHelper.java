/*
 * Finds the app's distribution channel ID in a text asset and keeps the first recorded one across
 * upgrades. On first use, checkFrom reads the channel asset and saves it, with the current version
 * code, as a small XML file in the app's files directory. Later runs read that file back. When the
 * version code has grown, the saved channel is kept and only the version code is rewritten.
 * getChannelIdOfOriginal returns the saved channel, while getChannelIdOfPackage and both feature
 * checks use the asset value.
 */
package com.baidu.music.common.utils;

import android.content.Context;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.phone.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductChannelHelper {
    public static final String SOURCE_NAME = "channel";
    public static final String DEST_NAME = "from.cfg";
    /**
     * Channels, matched without regard to case, for which isShouldShowSoftwareRecomm returns
     * false.
     */
    private static final String[] CHANNEL_NOT_SHOW_RECOMM = new String[] {"1316a","samsung"};
    private static final String[] CHANNEL_NOT_AUTO_UPDATE = new String[] {"samsung"};
    
    private static final String TAG_FROM = "from";
    private static final String TAG_CHANNEL = "channel";
    private static final String DEFAULT_FROM = "";
    private static final String TAG_VERSIONCODE = "versionCode";

    private static ProductChannelHelper mInstance;

    private Context mContext = null;
    /**
     * Result of checkFrom; it is null after a failure, which makes getChannelIdOfOriginal fall
     * back to the asset channel.
     */
    private Channel mChannel = null;
    /**
     * Asset contents with whitespace removed, cached after the first successful read.
     */
    private String mSourceFrom = null;
    private boolean mHasCheckFrom = false;

    private ProductChannelHelper() {
        mContext = BaseApplication.getAppContext();
        if (!mHasCheckFrom) {
            // Runs once per instance, while it is being built.
            checkFrom();
        }
    }

    /**
     * Synchronized so the constructor, which reads and may write files, runs only once.
     */
    public static synchronized ProductChannelHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ProductChannelHelper();
        }

        return mInstance;
    }

    public String getChannelIdOfOriginal() {
        // Prefers the channel saved at first install over the channel of the current package.
        if (mChannel != null)
            return mChannel.mFrom;
        else
            return getChannelIdOfPackage();
    }
    
    /**
     * 如果只是要获取当前的渠道号，调用此函数
     * 
     * @return
     */
    public String getChannelIdOfPackage() {
        String from = "";
        // Any read failure is swallowed and gives an empty string, which matches no entry in the
        // channel lists.
        try {
        	from = getSourceFromFile();
		} catch (IOException e) {
		}
        return from;
    }

    /**
     * 检查是否应该显示“软件推荐”选项
     * 
     * @return True - 应该显示软件推荐；False - 不应显示
     */
    public boolean isShouldShowSoftwareRecomm() {
        if (CHANNEL_NOT_SHOW_RECOMM.length == 0) {
            return true;
        }
        // Compares the channel of the installed package, not the saved original one.
        String initChannel = getChannelIdOfPackage();
        for (String channel : CHANNEL_NOT_SHOW_RECOMM) {
            if (channel.equalsIgnoreCase(initChannel)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 检查是否应该开启软件自动更新功能
     * @return
     */
    public boolean isShouldCheckSoftwareUpdate() {
    	if (CHANNEL_NOT_AUTO_UPDATE.length == 0) {
    		return true;
    	}
    	String initChannel = getChannelIdOfPackage();
		for(String channel:CHANNEL_NOT_AUTO_UPDATE ){
			if(channel.equalsIgnoreCase(initChannel)){
				return false;
			}
		}
    	return true;
    }

    public void checkFrom() {
        try {
            Channel channelInFile = getChannelFromFile();
            int currentVersionCode = App.getVersionCode();
            if (channelInFile != null) {

                // Example: a saved versionCode of 100 and a current code of 105 count as an
                // upgrade, so the saved from value is written with 105; with 100 or less the saved
                // channel is used unchanged.
                if (currentVersionCode > channelInFile.mVersionCode) {
                    // 是升级安装
                    Channel currentChannel = new Channel(channelInFile.mFrom, currentVersionCode);
                    writeChannelToFile(currentChannel);
                    mChannel = currentChannel;
                } else {
                    mChannel = channelInFile;
                }
            } else {
                // On a first run, or when the file had no usable values, records the asset channel
                // with the current version code.
                Channel currentChannel = new Channel(getSourceFromFile(), currentVersionCode);
                writeChannelToFile(currentChannel);
                mChannel = currentChannel;
            }
        } catch (Exception e) {
            // Any failure, such as a versionCode that Integer.parseInt rejects or a write error,
            // leaves mChannel null.
            mChannel = null;
        }

        mHasCheckFrom = true;
    }

    private String getSourceFromFile() throws IOException {
        if (mSourceFrom == null) {
            InputStream ios = null;
            try {
                // A missing asset throws IOException and leaves mSourceFrom null, so a later call
                // tries again.
                ios = mContext.getAssets().open(SOURCE_NAME);
                // Reads the byte count reported by available() in a single read call.
                int length = ios.available();
                byte[] channelByte = new byte[length];
                ios.read(channelByte);
                // Removes every whitespace character, so " 1234\r\n" becomes "1234".
                mSourceFrom = new String(channelByte).replaceAll("[\\s\n\r]", "");
            } finally {
                if (ios != null) {
                    ios.close();
                }
            }
        }

        return mSourceFrom;
    }

    private Channel getChannelFromFile() throws IOException, XmlPullParserException {
        Channel channel = null;
        File fileDir = mContext.getFilesDir();
        // A missing directory or file gives null, which checkFrom treats as a first install.
        if (fileDir.exists()) {
            File file = new File(fileDir, DEST_NAME);
            if (file.exists()) {
                RandomAccessFile randomFile = new RandomAccessFile(file, "r");
                if (randomFile != null) {
                    byte[] data = new byte[(int)randomFile.length()];
                    randomFile.readFully(data);
                    randomFile.close();

                    String xml = new String(data);
                    XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
                    StringReader sr = new StringReader(xml);
                    pullParser.setInput(sr);

                    boolean hasParseFrom = false;
                    boolean hasParseVersionCode = false;
                    
                    String from = null;
                    String versionCode = null;
                    
                    int eventTyp;
                    // A from or versionCode start tag sets a flag, and the next TEXT event becomes
                    // its value and clears the flag; text under any other tag is ignored.
                    while ((eventTyp = pullParser.next()) != XmlPullParser.END_DOCUMENT) {
                        if (eventTyp == XmlPullParser.START_TAG) {
                            String tag = pullParser.getName();
                            if (TAG_FROM.equals(tag)) {
                                hasParseFrom = true;
                            } else if (TAG_VERSIONCODE.equals(tag)) {
                                hasParseVersionCode = true;
                            }
                        } else if (eventTyp == XmlPullParser.TEXT) {
                            String text = pullParser.getText();
                            if (hasParseFrom) {
                                hasParseFrom = false;
                                from = text;
                            } else if (hasParseVersionCode) {
                                hasParseVersionCode = false;
                                versionCode = text;
                            }
                        }
                    }

                    // Both values are needed; otherwise null is returned and checkFrom rewrites
                    // the file from the asset.
                    if(from != null && versionCode != null) {
                    	// A non-numeric versionCode throws NumberFormatException here, which
                    	// reaches checkFrom.
                    	channel = new Channel(from, Integer.parseInt(versionCode));
                    }
                }
            }
        }
        return channel;
    }

    private void writeChannelToFile(Channel channel) throws IOException {
        if (channel != null) {
            // Builds the shape that getChannelFromFile parses: a channel root with from and
            // versionCode children, with mFrom inserted as is.
            String xml = 
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<" + TAG_CHANNEL + ">" +
                "<" + TAG_FROM + ">" + channel.mFrom + "</" + TAG_FROM + ">" +
                "<" + TAG_VERSIONCODE+ ">" + channel.mVersionCode + "</" + TAG_VERSIONCODE + ">" +
                "</" + TAG_CHANNEL + ">";
            File fileDir = mContext.getFilesDir();
            // When the files directory is missing, nothing is written and no error is raised.
            if (fileDir.exists()) {
                File file = new File(fileDir, DEST_NAME);
                if (file.exists()) {
                    // Any earlier file is removed before the new content is written.
                    file.delete();
                }
                FileWriter writer = new FileWriter(file);
                writer.write(xml);
                writer.close();
            }
        }
    }

    /**
     * A channel ID paired with the version code it was recorded for; -1 means no version code has
     * been set.
     */
    private class Channel {
        public String mFrom = null;
        public int mVersionCode = -1;

        public Channel(String from, int versionCode) {
            mFrom = from;
            mVersionCode = versionCode;
        }
    }
}
