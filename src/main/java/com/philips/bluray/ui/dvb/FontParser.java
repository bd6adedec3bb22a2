/*
 * Parses a font index XML file with the nanoxml parser and turns each font element into a
 * FontEntry. The parser calls back into this builder: startElement pushes a new element onto a
 * stack and opens a fresh FontEntry for each font tag, addPCData stores text on the element on top
 * of the stack, and endElement pops that element and applies it to the current FontEntry through
 * assignEntry. Child elements end before their font element does, so name, filename, format, style
 * and size are set on the entry first, and the font's own end then moves the entry into fontList.
 * getFontList parses one file under privileged access and returns fontList as an array. An invalid
 * value ends the parse with an XMLParseException, which readFontIndexFile reports as a
 * FontFormatException.
 */
package com.philips.bluray.ui.dvb;

import com.philips.bluray.logger.Log;
import com.philips.bluray.test.Assert;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import net.n3.nanoxml.IXMLBuilder;
import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLException;
import net.n3.nanoxml.XMLParseException;

import org.dvb.ui.FontFormatException;

/**
 * Reads a font index file, working as an "IXMLBuilder" for the "nanoxml"
 * parser package and collecting a FontEntry for each font element.
 */

public class FontParser implements IXMLBuilder {
    /**
     * Tag used for every log message written by this class.
     */
    private static final String ENTNAME = FontParser.class.getName();

    /**
     * Holds the chain of elements that are still open, with the innermost on top; startBuilding
     * creates a new stack for each parse, and the value checks below read the line number of the
     * element on top.
     */
    private Stack stack = null;
    /**
     * Used only as a factory: startElement calls createElement on it to make every element of the
     * parsed tree.
     */
    private IXMLElement prototype = null;
    /**
     * Maps each tag name to one of the int constants below so that assignEntry can switch on it; a
     * name missing from the map turns into 0, which matches no case.
     */
    private final Map types = new HashMap();

    /**
     * These are the "types" used to associate elements with the values defined
     * below.
     */
    private static final int FONTDIRECTORY = 1;

    private static final int FONT = 2;

    private static final int FILENAME = 3;

    private static final int FONTFORMAT = 4;

    private static final int STYLE = 5;

    private static final int NAME = 6;

    private static final int SIZE = 7;

    private static final String TAGNAME_FONTDIRECTORY = "fontdirectory";

    private static final String TAGNAME_FONT = "font";

    private static final String TAGNAME_FILENAME = "filename";

    private static final String TAGNAME_FONTFORMAT = "fontformat";

    private static final String TAGNAME_STYLE = "style";

    private static final String TAGNAME_NAME = "name";

    private static final String TAGNAME_SIZE = "size";

    /**
     * The entry being filled while a font element is open; it is set when a font tag starts and
     * cleared once the font end has stored it in fontList.
     */
    private FontEntry fontEntry = null;

    /**
     * Collects finished entries in document order; getFontList copies it into the array it
     * returns.
     */
    private ArrayList fontList = new ArrayList();

    private static final String ALLOWED_FONTFORMAT = "OTF";

    private static final int ALLOWED_FILENAME_LENGTH = 5; // This doesnt
                                                          // include the filetype
                                                          // e.g. xxxxx.otf means
                                                          // the length is 5

    private static final String ALLOWED_FILENAME_EXT = ".otf"; // This
                                                               // doesnt
                                                               // include
                                                               // the file
                                                               // name e.g.
                                                               // xxxxx.otf
                                                               // means the
                                                               // ext is .otf

    /**
     * Default constructor.
     */
    public FontParser() {
        super();

        // The map must be filled before parsing, because assignEntry resolves every closed element
        // through it.
        prototype = new XMLElement();
        types.put(TAGNAME_FONTDIRECTORY, new Integer(FONTDIRECTORY));
        types.put(TAGNAME_FONT, new Integer(FONT));
        types.put(TAGNAME_FILENAME, new Integer(FILENAME));
        types.put(TAGNAME_FONTFORMAT, new Integer(FONTFORMAT));
        types.put(TAGNAME_STYLE, new Integer(STYLE));
        types.put(TAGNAME_NAME, new Integer(NAME));
        types.put(TAGNAME_SIZE, new Integer(SIZE));
    }

    /**
     * This is an implementation of interface "IXMLBuilder".
     */
    public void startBuilding(String systemId, int lineNr) throws Exception {
        // A fresh stack per document means nothing left open from an earlier parse affects the
        // check on the root fontdirectory tag.
        stack = new Stack();
    }

    /**
     * This is an implementation of interface "IXMLBuilder".
     */
    public void newProcessingInstruction(String target, java.io.Reader reader)
    throws Exception {
    }

    /**
     * This is an implementation of interface "IXMLBuilder".
     */
    public void startElement(String name, String nsPrefix, String nsSystemID,
        String systemID, int lineNr) throws Exception {
        Log
        .debug(ENTNAME, "startElement: found <" + name
            + "> tag");

        // The prefixed name is used only for the element that is built; the tag checks below
        // compare the bare name.
        String fullName = name;
        if (nsPrefix != null) {
            fullName = nsPrefix + ':' + name;
        }

        IXMLElement element = prototype.createElement(fullName, nsSystemID,
            systemID, lineNr);

        // fontdirectory may only be the root: an empty stack means no element is open, and any
        // other case throws with the position of the innermost open element.
        if (TAGNAME_FONTDIRECTORY.equals(name)) {
            /*
             * A new fontdirectory element may only be started when no other
             * element is still open.
             */
            if (!stack.empty()) {
                Log
                .error(ENTNAME,
                    "startElement: starting parsing new '"
                    + TAGNAME_FONTDIRECTORY
                    + "' element before finishing last");

                IXMLElement tmp = (IXMLElement) stack.peek();
                throw new XMLParseException(tmp.getSystemID(),
                    tmp.getLineNr(), "Found tag <"
                    + TAGNAME_FONTDIRECTORY
                    + "> before previous was closed");
            }
        } else {
            // A font start always replaces fontEntry with a new object; if the previous one was
            // never stored by a font end, it is only logged and then dropped.
            if (TAGNAME_FONT.equals(name)) {
                if (fontEntry != null) {
                    Log
                    .error(ENTNAME,
                        "startElement: font entry is not null");
                }
                Log.debug(ENTNAME, "startElement: new FontEntry()");
                fontEntry = new FontEntry();
            }
            ((IXMLElement) stack.peek()).addChild(element);
        }
        // Pushed after it is linked to its parent, so later attributes, text and child elements
        // attach to this element until endElement pops it.
        stack.push(element);
    }

    /**
     * This is an implementation of interface "IXMLBuilder".
     */
    public void addAttribute(String key, String nsPrefix, String nsURI,
        String value, String type) throws Exception {

        Log.debug(ENTNAME, "addAttribute: key = '" + key
            + "', nsPrefix = '" + nsPrefix + "', nsURI = '"
            + nsURI + "', value = '" + value + "', type = '"
            + type + "'");

        String fullName = key;
        if (nsPrefix != null) {
            fullName = nsPrefix + ':' + key;
        }

        // Attributes always belong to the element most recently started, which is on top of the
        // stack.
        IXMLElement element = (IXMLElement) stack.peek();
        if (nsPrefix != null) {
            element.setAttribute(fullName, nsURI, value);
        } else {
            element.setAttribute(fullName, value);
        }
    }

    /**
     * This is an implementation of interface "IXMLBuilder".
     */
    public void elementAttributesProcessed(String name, String nsPrefix,
        String nsSystemID) throws Exception {
    }

    /**
     * This is an implementation of interface "IXMLBuilder".
     */
    public void endElement(String name, String nsPrefix, String nsSystemID)
    throws Exception {
        Log.debug(ENTNAME, "endElement: found <" + name
            + "> tag");

        // Popping before assignEntry runs means the value checks that peek at the stack see the
        // parent of the closed element, so their errors report the parent's line.
        IXMLElement elem = (IXMLElement) stack.pop();
        assignEntry(elem);
    }

    /**
     * This is an implementation of interface "IXMLBuilder".
     */
    public void addPCData(Reader reader, String systemID, int lineNr)
    throws Exception {
        // Text is read in chunks of 2048 characters; the target capacity doubles each time the
        // text read so far reaches it, for example 2048, then 4096, then 8192.
        int bufferSizeDelta = 2048;
        int bufferCurrentSize = 0;
        int bufferMaxSize = bufferSizeDelta;
        StringBuffer buffer = new StringBuffer(bufferMaxSize);
        int delta;
        char[] charBuffer = new char[bufferSizeDelta];

        while (true) {
            if (bufferCurrentSize >= bufferMaxSize) {
                bufferMaxSize *= 2;
                buffer.ensureCapacity(bufferMaxSize);
            }

            // An IOException ends reading without an error; whatever text came before it is still
            // stored as the element's content.
            try {
                delta = reader.read(charBuffer);
            } catch (IOException ex) {
                break;
            }
            // A negative count from read marks the end of the text.
            if (delta < 0) break;

            buffer.append(charBuffer, 0, delta);
            bufferCurrentSize = bufferCurrentSize + delta;
        }

        // The text belongs to the innermost open element, which is the one on top of the stack.
        IXMLElement elem = (IXMLElement) stack.peek();
        elem.setContent(buffer.toString());
    }

    /**
     * This is an implementation of interface "IXMLBuilder".
     */
    public Object getResult() throws Exception {
        // The parse result is not built here; callers get the font entries from getFontList.
        return null;
    }

    private void assignEntry(IXMLElement elem) throws XMLException {
        // Content is null for an element without text, and the create methods then receive null as
        // their value.
        Integer type = (Integer) types.get(elem.getName());
        String value = elem.getContent();

        Log.debug(ENTNAME, "assignEntry: processing "
            + elem.getName());

        // A tag with no entry in the types map gives type null, which is mapped to 0 so that it
        // falls through to the default branch.
        switch (type == null ? 0 : type.intValue()) {
        case FONTDIRECTORY:
            createFontDirectory();
            break;
        case FONT:
            createFont();
            break;
        case FILENAME:
            createFileName(value);
            break;
        case FONTFORMAT:
            createFontFormat(value);
            break;
        case STYLE:
            addStyle(value);
            break;
        case NAME:
            createName(value);
            break;
        case SIZE:
            // Both bounds come from attributes with an empty default; an absent attribute
            // therefore reaches createSize as an empty string, which fails to parse as a number.
            String min = elem.getAttribute("min", "");
            String max = elem.getAttribute("max", "");
            createSize(min, max);
            break;
        // Unknown elements are logged and passed to Assert.check with a false condition; the parse
        // itself goes on.
        default:
            Log
            .info(ENTNAME,
                "Unknown Element found in Font Index File: "
                + elem.getName());
            Assert.check(false,
                "Unknown Element found in Font Index File: "
                + elem.getName());
        }
    }

    /**
     * Returns true after a full parse; every failure leaves as a FontFormatException that carries
     * the message of the original exception.
     */
    private boolean readFontIndexFile(InputStream in)
    throws FontFormatException {
        try {
            // FontXMLParser is used so that a DOCTYPE declaration is skipped instead of being
            // processed by the base parser.
            IXMLParser parser = new FontXMLParser();

            parser.setValidator(new NonValidator());
            parser.setBuilder(this);
            parser.setReader(new StdXMLReader(in));
            // All builder callbacks of this object run inside this call, so fontList is complete
            // once it returns.
            parser.parse();

            return true;
        } catch (XMLException ex) {
            Log.error(ENTNAME, ex,
                "readFontIndexFile: XMLException occurred: "
                + ex.getMessage());
            throw new FontFormatException("readFontIndexFile: "
                + "XMLException occurred: " + ex.getMessage());
        } catch (IOException ex) {
            Log.error(ENTNAME, ex, "readFontIndexFile: "
                + "IOException : " + ex.getMessage());
            throw new FontFormatException("readFontIndexFile: "
                + "IOException : " + ex.getMessage());
        } catch (ClassCastException ex) {
            Log.error(ENTNAME, ex, "readFontIndexFile: "
                + "ClassCastException occurred");
            throw new FontFormatException("readFontIndexFile: "
                + "ClassCastException occurred");
        }
    }

    /**
     * Parses the font index file at the given path and returns its font
     * entries.
     */
    public FontEntry[] getFontList(final String filePath) throws IOException,
    FontFormatException {

        // Stays null only if the privileged action returns null, which happens only if
        // readFontIndexFile returns false.
        FontEntry[] fontEntries = null;
        Log.debug(ENTNAME, "getFontList(" + filePath + ")");

        try {
            // The file is opened inside doPrivileged, so reading it is checked against the
            // permissions of this class and not those of its callers.
            fontEntries = (FontEntry[])AccessController
            .doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws IOException,
                FontFormatException {
                    FontEntry[] fontEntries = null;

                    // Opened outside the try block: if the file cannot be opened there is nothing
                    // to close, and the IOException reaches the caller through
                    // PrivilegedActionException.
                    FileInputStream in = new FileInputStream(filePath);

                    try {
                        if (readFontIndexFile(in)) {
                            fontEntries = (FontEntry[]) fontList
                            .toArray(new FontEntry[fontList.size()]);
                        }
                    } finally {
                        // Closing in finally releases the file even when parsing throws a
                        // FontFormatException.
                        in.close();
                    }

                    return fontEntries;
                }
            });
        } catch (PrivilegedActionException ex) {
            // The checked exception thrown by run is unwrapped and thrown again as its own type,
            // so callers see the IOException or FontFormatException unchanged.
            Exception rawException = ex.getException();

            if (rawException instanceof IOException) {
                throw (IOException) rawException;
            } else if (rawException instanceof FontFormatException) {
                Log.error(ENTNAME,
                    "getFontList returned FontFormatException: "
                    + rawException);
                throw (FontFormatException) rawException;
            } else {
                Log.error(ENTNAME, "getFontList returned RunTimeException: "
                    + rawException);
                throw (RuntimeException) rawException;
            }
        }

        return fontEntries;
    }

    private void createFontDirectory() {
        Log.debug(ENTNAME, "createFontDirectory called");
    }

    private void createFont() {
        Log.debug(ENTNAME, "createFont called");

        // Runs on the end of a font element, after all its child elements have already set their
        // values on fontEntry.
        fontList.add(fontEntry);

        Log.debug(ENTNAME,
            "createFont: fontEntry added to list, now fontEntry = null");

        // Clearing the field lets the next font start without the error log in startElement.
        fontEntry = null;
    }

    private void createFileName(String fileName) throws XMLException {
        Log.debug(ENTNAME,
            "createFileName called for value = '"
            + fileName + "'");

        /*
         * The <filename> tag names the OTF file holding the font. It must be
         * ALLOWED_FILENAME_LENGTH characters followed by ALLOWED_FILENAME_EXT.
         */

        IXMLElement elem = (IXMLElement) stack.peek();

        // filenames are mandatory (as the OTF file itself is)
        if (fileName == null) {
            // filename is required: a filename tag without text gives null content and fails here.
            throw new XMLParseException(elem.getSystemID(), elem.getLineNr(),
                "Font filename cannot be null");
        }

        // check the filename length
        if (fileName.length() != (ALLOWED_FILENAME_LENGTH + ALLOWED_FILENAME_EXT
            .length())) {
            // Expected length is 5 plus 4 for ".otf", so 9; for example "00001.otf" passes this
            // check while "1234.otf" with length 8 fails.
            throw new XMLParseException(elem.getSystemID(), elem.getLineNr(),
                "Font filename '" + fileName + "' is" + " of length " + fileName
                .length() + ", should be "
                + (ALLOWED_FILENAME_LENGTH + ALLOWED_FILENAME_EXT.length()));
        }

        // check the filename extension
        if (!fileName.endsWith(ALLOWED_FILENAME_EXT)) {
            throw new XMLParseException(elem.getSystemID(), elem.getLineNr(),
                "Font filename '" + fileName + "' is not an OTF file");
        }

        // check the filename number format
        try {
            // The five characters before the extension must parse as an int: "12345.otf" passes
            // and "abcde.otf" fails here.
            Integer.parseInt(fileName.substring(0,
                ALLOWED_FILENAME_LENGTH));
        } catch (NumberFormatException ex) {
            throw new XMLParseException(elem.getSystemID(), elem.getLineNr(),
                "Font filename '" + fileName + "' is not " + "of format xxxxx"
                + ALLOWED_FILENAME_EXT
                + " which x is an number");
        }

        // Set only after all checks pass, so a rejected name never reaches the entry.
        fontEntry.setFileName(fileName);
    }

    private void createFontFormat(String value) throws XMLException {
        Log.debug(ENTNAME, "createFont called for value = '"
            + value + "'");

        // The comparison is case sensitive: only the exact text "OTF" is accepted, so "otf" fails.
        if (!ALLOWED_FONTFORMAT.equals(value)) {
            IXMLElement elem = (IXMLElement) stack.peek();
            throw new XMLParseException(elem.getSystemID(), elem.getLineNr(),
                "Font format must be type " + ALLOWED_FONTFORMAT);
        }
        fontEntry.setFontFormat(value);
    }

    private void addStyle(String value) throws XMLException {
        Log.debug(ENTNAME,
            "addStyle called for value = '" + value + "'");

        // Accepts only these four exact uppercase words; any other text, including null content,
        // throws before the entry is changed.
        if (!"PLAIN".equals(value)
            && !"BOLD".equals(value)
            && !"ITALIC".equals(value)
            && !"BOLD_ITALIC".equals(value)) {

            IXMLElement elem = (IXMLElement) stack.peek();
            throw new XMLParseException(elem.getSystemID(), elem.getLineNr(),
                "Font style '" + value + "' is not "
                + "valid, must be PLAIN, BOLD, ITALIC or "
                + "BOLD_ITALIC");
        }

        if ("PLAIN".equalsIgnoreCase(value)) {
            fontEntry.addStyle(java.awt.Font.PLAIN);
        } else if ("BOLD".equalsIgnoreCase(value)) {
            fontEntry.addStyle(java.awt.Font.BOLD);
        } else if ("ITALIC".equalsIgnoreCase(value)) {
            fontEntry.addStyle(java.awt.Font.ITALIC);
        } else if ("BOLD_ITALIC".equalsIgnoreCase(value)) {
            // BOLD_ITALIC is stored as two separate styles, so hasStyle afterwards returns true
            // for both BOLD and ITALIC.
            fontEntry.addStyle(java.awt.Font.BOLD);
            fontEntry.addStyle(java.awt.Font.ITALIC);
        }
    }

    private void createName(String value) {
        Log.debug(ENTNAME, "createName called for value = '"
            + value + "'");

        fontEntry.setName(value);
    }

    private void createSize(String min, String max) throws XMLException {
        Log.debug(ENTNAME, "createSize called for min = '" + min
            + "', max = '" + max + "'");

        // Both bounds are always overwritten below, either by a parsed number or by
        // Integer.MAX_VALUE.
        int DEFAULTminvalue = 0;
        int DEFAULTmaxvalue = Integer.MAX_VALUE;
        int minvalue = DEFAULTminvalue;
        int maxvalue = DEFAULTmaxvalue;

        // Used only to give the line and system id of the error messages below.
        IXMLElement elem = (IXMLElement) stack.peek();

        // parse the range bounds
        if (min.compareToIgnoreCase("maxint") == 0) {
            // The word "maxint" in any letter case stands for Integer.MAX_VALUE; for example min
            // "10" with max "maxint" gives the range 10 to Integer.MAX_VALUE.
            minvalue = Integer.MAX_VALUE;
        } else {
            try {
                minvalue = Integer.parseInt(min);
            } catch (NumberFormatException ex) {
                throw new XMLParseException(elem.getSystemID(), elem
                    .getLineNr(), "Minimum font size '" + min
                    + "' is not a " + "number!");
            }
        }

        if (max.compareToIgnoreCase("maxint") == 0) {
            maxvalue = Integer.MAX_VALUE;
        } else {
            try {
                maxvalue = Integer.parseInt(max);
            } catch (NumberFormatException ex) {
                throw new XMLParseException(elem.getSystemID(), elem
                    .getLineNr(), "Maximum font size '" + max
                    + "' is not a " + "number!");
            }
        }

        // Negative bounds are rejected even when they parse, for example min "-1".
        if (minvalue < 0) {
            throw new XMLParseException(elem.getSystemID(), elem.getLineNr(),
                "Minimum font size '" + minvalue + "' cannot "
                + "be less than zero!");
        }

        if (maxvalue < 0) {
            throw new XMLParseException(elem.getSystemID(), elem.getLineNr(),
                "Maximum font size '" + maxvalue + "' cannot "
                + "be less than zero!");
        }

        // An equal pair such as 28 and 28 is accepted as an exact size, while min 30 with max 20
        // throws.
        if (minvalue > maxvalue) {
            throw new XMLParseException(elem.getSystemID(), elem.getLineNr(),
                "Minimum font size '" + minvalue + "' cannot "
                + "be more than maximum font size " + maxvalue);
        }

        Log.debug(ENTNAME, "createSize: min = '"
            + minvalue + "', max = '" + maxvalue + "'");

        // The range is stored only after every check passes; FontEntry.hasSize then compares
        // against these inclusive bounds.
        fontEntry.setSize(minvalue, maxvalue);
    }

    /**
     * Replaces the base parser's DOCTYPE handling with one that skips the whole declaration
     * without reading it.
     */
    static class FontXMLParser extends StdXMLParser {
        protected void processDocType() throws Exception {
            IXMLReader reader = getReader();
            // The rest of the DOCTYPE keyword must follow letter by letter; the first character
            // that differs from "OCTYPE" throws.
            for (int i = 0; i < "OCTYPE".length(); i++) {
                if (reader.read() != "OCTYPE".charAt(i)) throw
                new XMLParseException(reader.getSystemID(), reader
                    .getLineNr(), "Expected: <!DOCTYPE");
            }
            // Starts at 1 for the open declaration and skips characters until the matching '>'
            // brings the count to 0; for example in "<!DOCTYPE x [<!ELEMENT a>]>" the inner '<'
            // raises it to 2, its '>' lowers it to 1, and the final '>' ends the loop.
            int nestedCount = 1;
            while (nestedCount > 0) {
                switch (reader.read()) {
                case '<':
                    nestedCount++;
                    break;
                case '>':
                    nestedCount--;
                    break;
                }
            }
        }
    }
}
