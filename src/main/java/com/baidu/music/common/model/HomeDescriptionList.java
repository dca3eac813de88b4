package com.baidu.music.common.model;

/**
 * The descriptions of the home page parts (method baidu.ting.plaza.getPartDesc): the same "desc"
 * list of TopListDescription that TopListDescriptionList reads.
 */
public class HomeDescriptionList extends TopListDescriptionList {
}
