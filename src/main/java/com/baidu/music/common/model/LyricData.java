/*
 * Loads a lyric file into time-sorted sentences and answers which sentence belongs to a playback
 * time. init reads the bytes as UTF-8 or GBK and splits them into lines. It hands each line to
 * parseLine, which collects info and time tags, then applies the offset, sorts, and publishes the
 * list before telling the handler. getIndex's binary search relies on that order. The list is
 * empty before and during init, so sentences should be read only after onComplete or once
 * isInitDone is true.
 */
package com.baidu.music.common.model;

import com.baidu.music.common.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lyric read from an LRC file: the sentences with their start times in milliseconds, sorted by
 * time. init(File) parses on the calling thread and reports to
 * the ParserHandler given to the constructor.
 */
public class LyricData {

	private static final String TAG = "LyricData";

	/** the file could not be read */
	public static final int ERROR_READ_FILE = 1;
	/** the file holds no timed sentence */
	public static final int ERROR_NO_SENTENCE = 2;

	/** [mm:ss], [mm:ss.x], [mm:ss.xx] or [mm:ss.xxx]; a colon may stand for the dot */
	private static final Pattern TIME_TAG = Pattern
			.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
	/**
	 * Matches a whole line of the form [key:value] whose key is only letters, such as
	 * [offset:+500]. A time tag never matches because its key part is digits.
	 */
	private static final Pattern INFO_TAG = Pattern.compile("^\\[([a-z]+):(.*)\\]$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Told about the steps of init. onInit comes first; returning false from it stops the parse.
	 * Then onComplete on success or onError with ERROR_READ_FILE or ERROR_NO_SENTENCE.
	 */
	public interface ParserHandler {
		boolean onInit();

		boolean onError(int error);

		boolean onComplete(LyricData lyricData);
	}

	/** One line of the lyric. */
	public static class Sentence {
		public long mTime;
		public String mText;

		public Sentence(long time, String text) {
			mTime = time;
			mText = text;
		}

		@Override
		public String toString() {
			return "Sentence [mTime=" + mTime + ", mText=" + mText + "]";
		}
	}

	private ParserHandler mHandler;
	private String mLyricPath;
	/**
	 * Set true only as the last step of a successful init. It is volatile, so a thread calling
	 * isInitDone sees the latest value.
	 */
	private volatile boolean mInitDone = false;
	private List<Sentence> mSentences = new ArrayList<Sentence>();
	/**
	 * Milliseconds taken from an [offset:] tag and reset by each init. parseLine overwrites it for
	 * every offset tag, and it is applied after all lines, so the last offset tag in the file
	 * wins.
	 */
	private long mOffset;

	public LyricData() {
	}

	public LyricData(ParserHandler handler) {
		mHandler = handler;
	}

	public void setLyricPath(String path) {
		mLyricPath = path;
	}

	public String getLyricPath() {
		return mLyricPath;
	}

	/**
	 * True once a file with at least one timed sentence has been parsed.
	 */
	public boolean isInitDone() {
		return mInitDone;
	}

	public List<Sentence> getSentences() {
		return mSentences;
	}

	public int size() {
		return mSentences.size();
	}

	/**
	 * Index of the sentence being sung at time (milliseconds): the last one starting at or
	 * before it, or -1 before the first sentence.
	 */
	public int getIndex(long time) {
		// Example with times 0, 5000 and 9000 and time 6000: mid 1 gives 5000 ≤ 6000, so result is
		// 1 and low becomes 2. Mid 2 gives 9000 > 6000, so high becomes 1 and the loop ends with
		// 1. Among equal times the last index is found, and an empty list gives -1.
		int low = 0;
		int high = mSentences.size() - 1;
		int result = -1;
		while (low <= high) {
			// The unsigned shift keeps the midpoint non-negative even if low + high overflows int.
			int mid = (low + high) >>> 1;
			if (mSentences.get(mid).mTime <= time) {
				result = mid;
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}
		return result;
	}

	/**
	 * Reads and parses the file, replacing what an earlier init read.
	 */
	public void init(File file) {
		// Reset before anything else, so a vetoed or failed init leaves an empty list, no offset
		// and isInitDone false, rather than the previous lyric.
		mInitDone = false;
		mSentences = new ArrayList<Sentence>();
		mOffset = 0;
		// A path set earlier with setLyricPath wins over the file's own path.
		if (file != null && mLyricPath == null) {
			mLyricPath = file.getAbsolutePath();
		}

		// The handler can veto the parse here, and then neither onError nor onComplete follows.
		if (mHandler != null && !mHandler.onInit()) {
			return;
		}

		String text;
		try {
			text = readText(file);
		} catch (IOException e) {
			LogUtil.d(TAG, "init, read failed: " + file + ", " + e);
			if (mHandler != null) {
				mHandler.onError(ERROR_READ_FILE);
			}
			return;
		}

		List<Sentence> sentences = new ArrayList<Sentence>();
		// Splits on Windows, old Mac and Unix line ends alike, so an "\r\n" pair does not leave an
		// empty line between sentences.
		String[] lines = text.split("\r\n|\r|\n");
		for (String rawLine : lines) {
			// Trimming lets INFO_TAG's anchors and the leading time tags match lines that are
			// indented or carry trailing spaces.
			parseLine(rawLine.trim(), sentences);
		}
		// [offset:+500] makes the lyric come 500 ms earlier.
		if (mOffset != 0) {
			for (Sentence sentence : sentences) {
				// The result is clamped at zero: with [offset:+500], a sentence at 300 ms gives
				// max(0, -200) = 0. A negative offset moves every sentence later.
				sentence.mTime = Math.max(0, sentence.mTime - mOffset);
			}
		}
		// Needed because tags may be out of order and one line can add sentences far apart.
		// Collections.sort is stable, so sentences with equal times keep their file order.
		Collections.sort(sentences, new Comparator<Sentence>() {
			@Override
			public int compare(Sentence lhs, Sentence rhs) {
				return lhs.mTime < rhs.mTime ? -1 : (lhs.mTime == rhs.mTime ? 0 : 1);
			}
		});
		// Assigned even when empty, so getSentences reflects this file after any parse that got
		// this far.
		mSentences = sentences;

		if (sentences.isEmpty()) {
			LogUtil.d(TAG, "init, no sentence in " + file);
			if (mHandler != null) {
				mHandler.onError(ERROR_NO_SENTENCE);
			}
			return;
		}
		mInitDone = true;
		LogUtil.d(TAG, "init done, " + sentences.size() + " sentences from " + file);
		if (mHandler != null) {
			mHandler.onComplete(this);
		}
	}

	/**
	 * Adds one sentence per leading time tag, or records an offset. A line with neither, or whose
	 * tags are not at its start, adds nothing.
	 */
	private void parseLine(String line, List<Sentence> sentences) {
		if (line.length() == 0) {
			return;
		}
		Matcher info = INFO_TAG.matcher(line);
		if (info.matches()) {
			// [ti:], [ar:], [al:], [by:] are not shown; only the offset changes the times.
			String key = info.group(1).toLowerCase();
			String value = info.group(2).trim();
			if ("offset".equals(key)) {
				try {
					// Removing '+' lets "+500" and "500" parse alike. An unparsable value means no
					// offset.
					mOffset = Long.parseLong(value.replace("+", ""));
				} catch (NumberFormatException e) {
					mOffset = 0;
				}
			}
			return;
		}

		// A line may carry several time tags in front of one text: [00:10.00][01:20.00]text
		Matcher matcher = TIME_TAG.matcher(line);
		List<Long> times = new ArrayList<Long>();
		int end = 0;
		// The test matcher.start() == end accepts only tags packed at the start of the line with
		// nothing between them. The first gap ends the loop, and everything after it, tags
		// included, becomes text. Example: "[00:10.00][01:20.00]Hi" gives 10000 and 80000, both
		// with the text "Hi".
		while (matcher.find() && matcher.start() == end) {
			long minutes = Long.parseLong(matcher.group(1));
			long seconds = Long.parseLong(matcher.group(2));
			long millis = 0;
			String fraction = matcher.group(3);
			if (fraction != null) {
				// ".5" is 500 ms, ".05" 50 ms, ".005" 5 ms.
				millis = Long.parseLong(fraction);
				for (int i = fraction.length(); i < 3; i++) {
					millis *= 10;
				}
			}
			// Example: [01:02.5] gives (1*60+2)*1000 + 500 = 62500.
			times.add((minutes * 60 + seconds) * 1000 + millis);
			end = matcher.end();
		}
		if (times.isEmpty()) {
			return;
		}
		// Every tag of the line shares this text. It may be empty, which gives a blank sentence at
		// that time.
		String text = line.substring(end).trim();
		for (Long time : times) {
			sentences.add(new Sentence(time, text));
		}
	}

	/**
	 * UTF-8 (a byte order mark is skipped) when the bytes are valid UTF-8, else GBK, the usual
	 * encoding of Chinese lyric files.
	 */
	private static String readText(File file) throws IOException {
		// The stream is closed in finally even when a read throws, and the IOException reaches
		// init, which reports ERROR_READ_FILE.
		InputStream in = new FileInputStream(file);
		byte[] data;
		try {
			data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int count = in.read(data, read, data.length - read);
				if (count < 0) {
					break;
				}
				read += count;
			}
		} finally {
			in.close();
		}
		int start = 0;
		// The UTF-8 byte order mark is checked for here so it does not end up at the start of the
		// first line.
		if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb
				&& (data[2] & 0xff) == 0xbf) {
			start = 3;
		}
		ByteBuffer buffer = ByteBuffer.wrap(data, start, data.length - start);
		try {
			// The decoder is set to report bad bytes rather than replace them. Any invalid
			// sequence therefore throws and leads to the GBK fallback instead of turning into
			// replacement characters.
			return Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(buffer).toString();
		} catch (CharacterCodingException e) {
			// GBK decodes the same range, so a skipped byte order mark stays skipped.
			return new String(data, start, data.length - start, "GBK");
		}
	}

	@Override
	public String toString() {
		return "LyricData [mLyricPath=" + mLyricPath + ", mInitDone=" + mInitDone
				+ ", sentences=" + mSentences.size() + "]";
	}
}
