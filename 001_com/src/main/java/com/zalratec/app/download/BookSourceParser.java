package com.zalratec.app.download;

/**
 * The name BookOpener uses for the chapter-URL parser; BookSourceParser.ParseResult is
 * ChapterUrlParser's.
 */
public class BookSourceParser extends ChapterUrlParser {
}
