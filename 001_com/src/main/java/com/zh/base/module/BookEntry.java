/*
 * A serializable record of one chapter, giving its order, title, download address and change time.
 */
package com.zh.base.module;

import java.io.Serializable;

public class BookEntry implements Serializable {
    public int index;           //章节序号
    public String title;        //章节名
    public String url;          //下载地址
    public long timestamp;      //修改时间
}
