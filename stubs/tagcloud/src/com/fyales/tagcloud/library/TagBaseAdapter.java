/*
 * Stand-in for com.fyales.tagcloud.library's TagBaseAdapter, which no registry here serves: the
 * texts of a tag cloud's tags.
 */
package com.fyales.tagcloud.library;

import java.util.List;

/**
 * 标签云的数据：每个标签一段文本
 */
public class TagBaseAdapter {
    private final List<String> mTags;

    public TagBaseAdapter(List<String> tags) {
        mTags = tags;
    }

    public String getItem(int position) {
        return mTags.get(position);
    }
}
