/*
 * Reads an EPUB zip into the HtmlDocument section lists. readSections takes the package file's
 * path from META-INF/container.xml and collects the manifest's item id-to-href pairs. It then
 * walks the spine's itemref entries in order, reading each referenced file as UTF-8 text into
 * sections with its href as the name. The markup is scanned with regular expressions, so only
 * double-quoted attributes are found. The inner-file methods expose the sections by index to the
 * chapter list.
 */
package com.free.hot.kernel.viewer;

import com.free.hot.kernel.file.FileEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB book: its sections are the spine of the package file named by
 * META-INF/container.xml, in order.
 */
public class EpubDocument extends HtmlDocument {
    /**
     * The first full-path attribute in the container is used.
     */
    private static final Pattern ROOT_FILE = Pattern.compile("full-path=\"([^\"]+)\"");
    private static final Pattern ITEM = Pattern.compile("<item\\b[^>]*>");
    private static final Pattern ITEMREF = Pattern.compile("<itemref\\b[^>]*idref=\"([^\"]+)\"");

    public EpubDocument(KJViewer viewer) {
        super(viewer, 4);
    }

    @Override
    protected void readSections() throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            Matcher root = ROOT_FILE.matcher(read(zip, "META-INF/container.xml"));
            if (!root.find())
                throw new IOException("no package file");
            String opfPath = root.group(1);
            // The hrefs are relative to the package file's folder; for example,
            // "OEBPS/content.opf" gives the base "OEBPS/", and a package at the zip root gives an
            // empty base.
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            String opf = read(zip, opfPath);
            // A LinkedHashMap keeps the manifest order; a repeated id keeps its last href.
            Map<String, String> hrefs = new LinkedHashMap<String, String>();
            Matcher item = ITEM.matcher(opf);
            while (item.find()) {
                String id = attr(item.group(), "id");
                String href = attr(item.group(), "href");
                // Items missing either attribute are dropped.
                if (id != null && href != null)
                    hrefs.put(id, href);
            }
            Matcher ref = ITEMREF.matcher(opf);
            while (ref.find()) {
                String href = hrefs.get(ref.group(1));
                // Spine references to ids not in the manifest are skipped, so sections and
                // sectionNames always stay the same length.
                if (href != null) {
                    // A missing zip entry throws, so open fails as a whole rather than opening
                    // part of the book.
                    sections.add(read(zip, base + href));
                    sectionNames.add(href);
                }
            }
        }
    }

    private static String attr(String tag, String name) {
        // \b keeps the attribute name from matching at the end of a longer word such as "xid".
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static String read(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null)
            throw new IOException("missing " + name);
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            // Decoded as UTF-8 whatever encoding the file itself declares.
            return out.toString("UTF-8");
        }
    }

    @Override
    public boolean isArchive() {
        // Always true, since every section comes out of the zip.
        return true;
    }

    /** The sections, named by their index (what the chapter list sends back). */
    @Override
    public List<FileEntry> getInnerFiles() {
        List<FileEntry> list = new ArrayList<FileEntry>();
        for (int i = 0; i < sectionNames.size(); i++)
            list.add(new FileEntry(sectionNames.get(i), Integer.toString(i), (short) 0, true));
        return list;
    }

    @Override
    public FileEntry getCurrentInnerFile() {
        // open fails when no section was read, so after a successful open the section index is
        // valid in sectionNames.
        return new FileEntry(sectionNames.get(section), Integer.toString(section), (short) 0, true);
    }
}
