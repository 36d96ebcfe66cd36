// Stand-in for the Luomi ad SDK's ADType (com.luomi.lm.ad, which no registry serves): the kinds of
// ad the SDK delivers. The stand-in SDK asks the app's server for ads of a kind by these names.
package com.luomi.lm.ad;

/**
 * The kinds of SDK ad, each named by the text sent to the ad server.
 */
public class ADType {
    /** A full-screen ad shown at start-up. */
    public static final String SPLASH = "splash";
    /** A wide image strip. */
    public static final String BANNER = "banner";
    /** A line of text with a small image. */
    public static final String MESSAGE_SMALL_IMG = "message_small_img";
    /** A native ad dressed as a book: cover, title and description. */
    public static final String BOOK = "book";
    /** A native ad in a list. */
    public static final String NATIVE = "native";
    /** The strip under a chapter in the reader. */
    public static final String READER_BOTTOM = "reader_bottom";
}
