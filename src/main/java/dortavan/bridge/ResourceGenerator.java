/*
 * Turns a line-based resource sheet into the Java source of a resource class whose doInitialize
 * method creates colors, blink colors, fill styles, line styles and fonts by index. Control runs
 * from main through processArguments and the no-argument execute, which checks the paths, into the
 * five-argument execute. That method loads the color tables and an rgb file, writes a fixed
 * header, hands each sheet line to the writer for its directive, and closes the class with a fixed
 * trailer. All state is static and shared by these methods: the color tables, the registered and
 * reserved color lists, colorSize and the isTS flag, which picks TS-prefixed class names. The
 * color tables must be built before any line is processed and are torn down afterwards, so the
 * calls must keep that order.
 */
package dortavan.bridge;

import dortavan.event.DortavanEnv;
import dortavan.util.DMsg;
import dortavan.util.DResourceBundle;
import dortavan.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Generates the Java source of a resource class from a resource file.
 */
public class ResourceGenerator {

    /**
     * Command-line entry. A bad argument list or -h prints the usage text and then ends through
     * the final exit below. A run that throws ends with status 1.
     */
    public static void main(String[] args) {
        if (!processArguments(args)) {
            usage();
        } else {
            try {
                execute();
            } catch (Exception e) {
                // A ParseStopException is reported as its message and its directive joined by a
                // colon. Every other exception, including the IOException raised by abort for a
                // failed check, is reported as a stack trace.
                if (e instanceof ParseStopException) {
                    System.err.println(e.getMessage() 
                                       + ":" 
                                       + ((ParseStopException)e).getDirective());
                } else {
                    e.printStackTrace();
                }
                System.exit(1);
            }
        }
        // The exit code is 0 unless execute fails.
        System.exit(0);
    }

    /**
     * Entry for callers that already hold the files. It always produces the non-TS variant by
     * passing false for the flag.
     */
    public static void execute(String packageName, File from, File to, File rgb) throws Exception {
        execute(packageName, from, to, rgb, false);
    }

    /**
     * Generates the class in steps whose order matters: load the color and font tables, write the
     * header that opens doInitialize, write one or more statements per sheet line, then write the
     * trailer that closes the method and the class. A ParseStopException from the sheet skips the
     * trailer, so the output ends after the last statement written. A failed open is turned into
     * an IOException by abort, so the readers and the writer are never null past those points.
     */
    public static void execute(String packageName, File from, File to, File rgb, boolean ts) throws Exception {

        // Kept in a static field because writeFixedArea, writeColor, processColor and the other
        // writers read it instead of taking a parameter. It stays set until the next call.
        isTS = ts;

        printVerbosely("<Package Name>" + packageName);
        printVerbosely("<Source File>"  + from.getAbsolutePath());
        printVerbosely("<Destination File>" + to.getAbsolutePath());

        FileReader fr = null;
        try {
            fr = new FileReader(from);
        } catch (FileNotFoundException e) {
            abort("ResourceGenerator: no such file: " + from);
        }
        BufferedReader br = new BufferedReader(fr);

        FileWriter fw = null;
        try {
            // Opening the writer creates the destination file or empties an existing one at once,
            // before the rgb file is even checked.
            fw = new FileWriter(to);
        } catch (FileNotFoundException e) {
            abort("ResourceGenerator: no such file: " + to);
        }

        // Initialize xResourceTable

        FileReader fr_rgb = null;
        try {
            fr_rgb = new FileReader(rgb);
        } catch (FileNotFoundException e) {
            abort("ResourceGenerator: no such file: " + rgb);
        }
        BufferedReader br_rgb = new BufferedReader(fr_rgb);
        // The tables must exist before writeSubstantialArea runs, because getColorCodeByName and
        // processDefaultColor read colorMaps, xResourceTable and defaultColors.
        initResourceTable(br_rgb);

        // Must follow the assignment of isTS above, because the header's base class, imports and
        // class name depend on it.
        writeFixedArea(fw, packageName);
        try {
            writeSubstantialArea(fw, br);
        } finally {
            // Re-initialize static variables on behalf of going through all the colors, once the
            // whole sheet is read (or stopped), so a COLOR line after another directive still
            // finds the tables
            finalizeColorMap();
        }
        // Reached only when the sheet was processed without a ParseStopException. It writes the
        // braces that close doInitialize and the class opened by writeFixedArea.
        writeTerminator(fw);
        System.out.println(to.getName() + " created Successfully.");
    }

    /**
     * Initialize all the necessary variables
     * 
     * @param br reader of the rgb table
     */
    private static void initResourceTable(final BufferedReader br) {
        // ------------------------------------------------------------------<
        //   ColorMaps
        // ------------------------------------------------------------------<
        ColorMap mapWhite = new ColorMap("white", "Color.white");
        // Builds the static tables for one run: named ColorMaps keyed by lower-case name, the
        // ordered default color list, the name-to-RGB table read from the rgb file, fresh
        // registered and reserved lists, and the font family table. The built-in codes are Java
        // expressions that are pasted verbatim into the generated source.
        ColorMap mapRed = new ColorMap("red", "Color.red");
        ColorMap mapGreen = new ColorMap("green", "Color.green");
        ColorMap mapBlue = new ColorMap("blue", "Color.blue");
        ColorMap mapYellow = new ColorMap("yellow", "Color.yellow");
        ColorMap mapCyan = new ColorMap("cyan", "Color.cyan");
        ColorMap mapMagenta = new ColorMap("magenta", "Color.magenta");

        ColorMap mapDarkRed = new ColorMap("darkRed", "Integer.parseInt(\"800000\", 16)");
        ColorMap mapDarkGreen = new ColorMap("darkGreen", "Integer.parseInt(\"008000\", 16)");
        ColorMap mapDarkYellow = new ColorMap("darkYellow", "Integer.parseInt(\"808000\", 16)");
        ColorMap mapDarkBlue = new ColorMap("darkBlue", "Integer.parseInt(\"000080\", 16)");
        ColorMap mapDarkMagenta = new ColorMap("darkMagenta", "Integer.parseInt(\"800080\", 16)");
        ColorMap mapDarkCyan = new ColorMap("darkCyan", "Integer.parseInt(\"008080\", 16)");

        ColorMap mapMoneyGreen = new ColorMap("moneyGreen", "Integer.parseInt(\"C0DCC0\", 16)");
        ColorMap mapSkyBlue = new ColorMap("skyBlue", "Integer.parseInt(\"A6CAF0\", 16)");
        ColorMap mapCream = new ColorMap("cream", "Integer.parseInt(\"FFFBF0\", 16)");
        ColorMap mapMediumGray = new ColorMap("mediumGray", "Integer.parseInt(\"A0A0A4\", 16)");

        ColorMap mapGray30 = new ColorMap("gray30", "Integer.parseInt(\"4D4D4D\", 16)");
        ColorMap mapGray40 = new ColorMap("gray40", "Integer.parseInt(\"666666\", 16)");

        // Keys are lower case because every lookup strips the quotes from a sheet name and
        // lower-cases it first. For example, a sheet's quoted DarkRed finds mapDarkRed under
        // darkred.
        colorMaps = new Hashtable(22);
        colorMaps.put("white",      mapWhite);
        colorMaps.put("red",        mapRed);
        colorMaps.put("green",      mapGreen);
        colorMaps.put("blue",       mapBlue);
        colorMaps.put("yellow",     mapYellow);
        colorMaps.put("cyan",       mapCyan);
        colorMaps.put("magenta",    mapMagenta);
        colorMaps.put("darkred",    mapDarkRed);
        colorMaps.put("darkgreen",  mapDarkGreen);
        colorMaps.put("darkyellow", mapDarkYellow);
        colorMaps.put("darkblue",   mapDarkBlue);
        colorMaps.put("darkmagenta", mapDarkMagenta);
        colorMaps.put("darkcyan",   mapDarkCyan);
        colorMaps.put("moneygreen", mapMoneyGreen);
        colorMaps.put("skyblue",    mapSkyBlue);
        colorMaps.put("cream",      mapCream);
        colorMaps.put("mediumgray", mapMediumGray);
        colorMaps.put("gray30",     mapGray30);
        colorMaps.put("gray40",     mapGray40);

        // ------------------------------------------------------------------<
        //   default Colors
        //   ....this needs changes in the future
        // ------------------------------------------------------------------<
        defaultColors = new Vector(); 
        // The list holds the same nineteen ColorMap objects as colorMaps, in this order, which
        // fixes the order and so the ids that processDefaultColor gives to defaults. Because the
        // objects are shared, register and reserve flags set through colorMaps are seen here.
        defaultColors.addElement(mapWhite);
        defaultColors.addElement(mapRed);
        defaultColors.addElement(mapGreen);
        defaultColors.addElement(mapBlue);
        defaultColors.addElement(mapYellow);
        defaultColors.addElement(mapCyan);
        defaultColors.addElement(mapMagenta);

        defaultColors.addElement(mapDarkRed);
        defaultColors.addElement(mapDarkGreen);
        defaultColors.addElement(mapDarkYellow);
        defaultColors.addElement(mapDarkBlue);
        defaultColors.addElement(mapDarkMagenta);
        defaultColors.addElement(mapDarkCyan);

        defaultColors.addElement(mapMoneyGreen);
        defaultColors.addElement(mapSkyBlue);
        defaultColors.addElement(mapCream);
        defaultColors.addElement(mapMediumGray);

        defaultColors.addElement(mapGray30);
        defaultColors.addElement(mapGray40);

        // ------------------------------------------------------------------<
        //   Initialize xResourceTable
        // ------------------------------------------------------------------<
        try {
            for (String line = br.readLine(); 
                 line != null; 
                 line = br.readLine()) {

                StringTokenizer st = new StringTokenizer(line);
                String r = st.nextToken();
                String g = st.nextToken();
                String b = st.nextToken();
                String name = st.nextToken();
                xResourceTable.put(name.toLowerCase(), r + "," + g + "," + b);
            }
        } catch (Exception e) {
            // A line with fewer than four tokens throws from nextToken. The catch sits outside the
            // loop, so reading stops at that line and later lines are not loaded, while the rest
            // of the initialization goes on.
            e.printStackTrace();
        }

        // ...should move into the upper part
        reservedColors = new Vector();
        registeredColors = new Vector();

        // Values are quoted Java string literals because processFont pastes them straight into the
        // generated makeDFont call. Keys are searched for inside the lower-cased font name from
        // the sheet, so they must be lower case to ever match.
        fontTable.put("default", "\"Serif\"");
        fontTable.put("mincho", "\"Serif\"");
        fontTable.put("helvetica", "\"SansSerif\"");
        fontTable.put("courier", "\"Monospaced\"");
        fontTable.put("times", "\"Serif\"");
        fontTable.put("gothic", "\"SansSerif\"");

        // ...should move into the upper part(?)
        try {
            String key, value;
            // Any failure while reading the extra families, such as a missing or non-numeric
            // count, drops to the warning below. Fonts added before the failure stay in the table.
            int count = Integer.parseInt(DResourceBundle.handleGetString("userFontCount"));
            for (int i = 0 ; i < count ; i++) {
                // The keys are userFontKey0, userFontValue0, userFontKey1, ...
                key = DResourceBundle.handleGetString(new StringBuffer()
                                                      .append("userFontKey")
                                                      .append(i)
                                                      .toString());

                value = DResourceBundle.handleGetString(new StringBuffer()
                                                        .append("userFontValue")
                                                        .append(i)
                                                        .toString());
                // Keys from the bundle are stored as given and not lower-cased. A key with
                // capitals therefore never matches in processFont, which lower-cases only the
                // sheet's name.
                fontTable.put(key, new StringBuffer()
                              .append("\"")
                              .append(value)
                              .append("\"")
                              .toString());
            }
        } catch (Exception ex) {
            DMsg.warn(Debug.property, 
                      "[WARN] Error occurred while adding user font(s).");
        }
    }

    /**
     * Reads the sheet line by line and hands each line to the writer for its leading directive.
     * processResource remembers the directive of the current run of lines, so that when a COLOR
     * run ends, processDefaultResource can append the default colors after it. Lines with any
     * other start are ignored. IOExceptions are swallowed, both per line and for the whole read. A
     * ParseStopException leaves at once and skips both the pending defaults and the trailer.
     */
    private static void writeSubstantialArea(FileWriter fw, BufferedReader br) 
        throws ParseStopException {

        try {
            String line = br.readLine();
            // Starts at RESOURCE_NONE, so the first directive opens a section without writing any
            // defaults.
            int processResource = 0;
            while (line != null) {
                try {
                    // Only the start of a line decides its directive. NCOLORS does not pass the
                    // COLOR test, because it starts with N.
                    if (line.startsWith("COLOR")) {
                        // Only a change of directive ends a section. A sheet with COLOR, then
                        // FONT, then COLOR lines therefore writes the default colors twice, once
                        // after each COLOR run.
                        if (processResource != RESOURCE_COLOR) {
                            if (processResource != RESOURCE_NONE) {
                                processDefaultResource(fw, processResource);
                                fw.flush();
                            }
                            processResource = RESOURCE_COLOR;
                        }
                        processColor(fw, line);
                    } else if (line.startsWith("FILLSTYLE")) {
                        if (processResource != RESOURCE_FILLSTYLE) {
                            if (processResource != RESOURCE_NONE) {
                                processDefaultResource(fw, processResource);
                                fw.flush();
                            }
                            processResource = RESOURCE_FILLSTYLE;
                        }
                        processFillStyle(fw, line);
                    } else if (line.startsWith("LINESTYLE")) {
                        if (processResource != RESOURCE_LINESTYLE) {
                            if (processResource != RESOURCE_NONE) {
                                processDefaultResource(fw, processResource);
                                fw.flush();
                            }
                            processResource = RESOURCE_LINESTYLE;
                        }
                        processLineStyle(fw, line);
                    } else if (line.startsWith("FONT")) {
                        if (processResource != RESOURCE_FONT) {
                            if (processResource != RESOURCE_NONE) {
                                processDefaultResource(fw, processResource);
                                fw.flush();
                            }
                            processResource = RESOURCE_FONT;
                        }
                        processFont(fw, line);
                    } else if (line.startsWith("NCOLORS")) {
                        // NCOLORS does not change the current section. It must come before the
                        // COLOR run ends, because colorSize is read when the defaults are written.
                        processColorSize(line);
                    }
                    fw.flush();
                } catch (IOException e) {
                }
                line = br.readLine();
            }
            // Closes the last section, which writes the defaults when the sheet ends on COLOR
            // lines.
            processDefaultResource(fw, processResource);
            fw.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Process the color size
     * 
     * @param line target line
     */
    private static void processColorSize(final String line) {
        // Format -> 0:"NCOLORS" 1:"98"
        StringTokenizer st = new StringTokenizer(line);
        // Sets the first id used for default colors: NCOLORS 98 makes the first reserved color 98.
        // A non-numeric count throws NumberFormatException, which no catch on the way handles, so
        // main prints its trace and exits with 1.
        st.nextToken(); // throw away NCOLORS directive
        colorSize = Integer.parseInt(st.nextToken()); // set colorSize
    }

    private static void processDefaultResource(FileWriter fw, int resource) 
        throws IOException {

        // Only COLOR has defaults. Fill style, line style and font sections end without extra
        // output.
        switch (resource) {
        case RESOURCE_COLOR:
            processDefaultColor(fw);
            break;
        }
    }

    /**
     * Process default color
     */
    private static void processDefaultColor(FileWriter fw) 
        throws IOException {
        // Numbers the reserved colors first, then every default that no COLOR line registered and
        // no blink line reserved, using consecutive ids from colorSize. Example: with NCOLORS 98,
        // red and blue reserved and white registered, red gets 98 and blue 99. The defaults then
        // skip white, red and blue, giving green 100 and yellow 101, and so on.
        int id = colorSize; // This will shift 1-id alignment

        ColorMap map;

        for (int i = 0, size = reservedColors.size(); i < size; i++, id++) {
            map = (ColorMap)reservedColors.elementAt(i);
            writeColor(fw, id, map.colorName, map.colorCode);
        }

        for (int i = 0, size = defaultColors.size(); i < size; i++) {
            map = (ColorMap)defaultColors.elementAt(i);

            if (!map.isRegistered() && !map.isReserved()) {
                writeColor(fw, id, map.colorName, map.colorCode);
                id++;
            }
        }
    }

    /**
     * Re-initialize static variables
     */
    private static void finalizeColorMap() {

        // Re-initialize static variables on behalf of going through all the color conversions
        colorSize = 0;
        // Drops the per-run color tables, so the next execute starts from the ones
        // initResourceTable builds; until then any color lookup meets a null colorMaps. colorSize
        // returns to 0, so a later sheet without NCOLORS numbers its defaults from 0.
        colorMaps = null;
        defaultColors = null;
        registeredColors = null;
    }

    /**
     * Emits one makeColor statement with the name quoted and the id repeated as a trailing
     * comment. For id 98, name red and code Color.red it writes DColor.makeColor(98, "red",
     * Color.red); // 98. The code is pasted unquoted, so it must already be a Java expression.
     */
    private static void writeColor(FileWriter fw, int id, String colorName, String colorCode) 
        throws IOException {

        // we should call DColor.makeColor()
        String color_class = isTS ? "TSColor" : "DColor";
        fw.write(new StringBuffer().append("        ")
                 .append(color_class)
                 .append(".makeColor(")
                 .append(id).append(", \"")
                 .append(colorName).append("\", ")
                 .append(colorCode).append("); // ")
                 .append(id)
                 .append("\n")
                 .toString());
    }

    /**
     * <PRE>
     * 0:"COLOR"    1:"2"     2:"#FF0000"
     * 0:"COLOR"    1:"0"     2:"BS_NULL"
     * 0:"COLOR"    1:"37"    2:"500"   3:"1"     4:"COLOR_WHITE" 5:"COLOR_BLACK"
     * 0:"COLOR"    1:"62"    2:"500"   3:"1"     4:"COLOR_BLACK" 5:"COLOR_WHITE" = ERROR;
     * </PRE>
     */
    private static void processColor(FileWriter fw, String line) 
        throws IOException, ParseStopException {

        // Handles one COLOR line and picks the form by token count, counting COLOR and the index.
        // Up to four tokens is a plain color. Five tokens, or six ending in ERROR, is a blink
        // color with one speed token. Six or seven tokens is a blink color with two speed tokens.
        // Any other count writes nothing. Every form writes one statement keyed by the sheet's
        // index.
        StringTokenizer st = new StringTokenizer(line);
        int size = st.countTokens();
        st.nextToken(); // throw away "COLOR" word
        int index = 0;

        // An index that does not parse prints a trace and leaves index at 0. The check below then
        // skips the line, just as it skips an explicit index 0 such as the BS_NULL example.
        try {
            index = Integer.parseInt(st.nextToken()); // 2
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (index == 0) return;

        if (size < 5) {
            String colorName = getColorName(st.nextToken());
            String colorCode = null;
            colorCode = getColorCodeByName(colorName);
            
            // registerColor runs before the Color.black fallback below, so an unknown name is
            // registered with a null code. Registering is what keeps processDefaultColor from
            // writing a known color again as a default.
            registerColor(colorName, colorCode);
            if (colorCode == null) {
                colorCode = "Color.black"; // tentative
            }
            if (colorName == null) {
                DMsg.warn(true, 
                          "ResourceGenerator.processColor failed to make Color for "
                          + colorName + " // " + index);
                throw (new ParseStopException("ResourceGenerator.processColor failed to make Color for ", 
                                              colorName + " // " + index)
                       );
            }

            int i;
            String tmp;
            // For a quoted hex name such as "#FF0000", the '#' sits at 1, and the literal keeps
            // the seven characters from it, wrapped in quotes. With the '#' anywhere else, only
            // the characters between the first character and the '#' are kept.
            if ((i = colorName.indexOf("#")) != -1) {
                if (i == 1) {
                    tmp =  new StringBuffer().append("\"")
                        .append(colorName.substring(i, i + 7))
                        .append("\"")
                        .toString();
                } else{
                    tmp = new StringBuffer().append("\"")
                        .append(colorName.substring(1, i))
                        .append("\"")
                        .toString();
                }
            } else if (colorName.equals("COLOR_NONE")) {
                // The bare COLOR_NONE keyword has no quotes in the sheet, so quotes are added to
                // make it a string literal. Its code from getColorCodeByName is
                // DColor.transparent.
                tmp = new StringBuffer().append("\"")
                    .append(colorName)
                    .append("\"")
                    .toString();
            } else {
                // A quoted name such as "red" keeps its own quotes and so reaches makeColor as a
                // string literal.
                tmp = colorName;
            }

            // We should call DColor.makeColor(int, Color)
            String color_class = isTS ? "TSColor" : "DColor";
            // For COLOR 2 "#FF0000" this writes DColor.makeColor(2, "#FF0000",
            // Integer.parseInt("FF0000", 16)); // 2, or the TSColor form when isTS is set.
            fw.write(new StringBuffer().append("        ")
                     .append(color_class)
                     .append(".makeColor(")
                     .append(index)
                     .append(", ")
                     .append(tmp)
                     .append(", ")
                     .append(colorCode)
                     .append("); // ")
                     .append(index)
                     .append("\n")
                     .toString());
        } else if (size == 5 
                   || (size == 6 
                       && line.endsWith(" ERROR"))) {

            // Normal Process - Black&White
            String blinkSpeed = st.nextToken(); // 2
            // In the six-token form ending in ERROR, the three tokens after the index are read and
            // the trailing ERROR token is left unread.
            String colorName1 = getColorName(st.nextToken()); // 3:"COLOR_BLACK"
            String colorName2 = getColorName(st.nextToken()); // 4:"COLOR_NORMAL"

            String colorCode1 = getColorCodeByName(colorName1); // DColor.black->"Color.black"
            String colorCode2 = getColorCodeByName(colorName2); // DColor.white->"Color.white"

            // A blink color is reserved only when neither a plain COLOR line registered it nor an
            // earlier line reserved it. A name already in either list therefore does not get
            // another id among the defaults.
            if (!isRegisteredColor(colorName1) 
                && !isReservedColor(colorName1)) {
                reserveColor(colorName1, colorCode1); // makes COLOR_BLACK reserved
            }
            if (!isRegisteredColor(colorName2) 
                && !isReservedColor(colorName2)) {
                reserveColor(colorName2, colorCode2);
            }
            // The transparent fallback is applied only after reserving, and reserveColor skips
            // null codes. An unknown blink color is therefore written as transparent but never
            // reserved.
            if (colorCode1 == null) {
                colorCode1 =  "DColor.transparent";
            }
            if (colorCode2 == null) {
                colorCode2 =  "DColor.transparent";
            }
            if (blinkSpeed == null 
                || colorName1 == null 
                || colorName2 == null) {
                DMsg.warn(true, 
                          "ResourceGenerator.processColor failed to make BlinkColor for "
                          + blinkSpeed + ","
                          + colorName1 + ","
                          + colorName2 + " // " + index);
                throw (new ParseStopException("ResourceGenerator.processColor failed to make BlinkColor for ",
                                              blinkSpeed + ","
                                              + colorName1+ ","
                                              + colorName2 + " // " + index));
            }
            int i;
            String tmp1;
            // The display parts drop the quotes. A hex name keeps the '#' and six characters,
            // COLOR_NONE stays as it is, and any other name loses its first and last characters,
            // so quoted red and blue give the name red/blue.
            if ((i = colorName1.indexOf("#")) != -1) {
                tmp1 = colorName1.substring(i, i + 7);
            } else if (colorName1.equals("COLOR_NONE")) {
                tmp1 = colorName1;
            } else{
                tmp1 = colorName1.substring(1, colorName1.length() - 1);
            }

            String tmp2;
            if ((i = colorName2.indexOf("#")) != -1) {
                tmp2 =   colorName2.substring(i, i + 7);
            } else if (colorName2.equals("COLOR_NONE")) {
                tmp2 = colorName2;
            } else {
                tmp2 = colorName2.substring(1, colorName2.length() - 1);
            }

            String blinkColorName = new StringBuffer().append("\"")
                .append(tmp1)
                .append("/")
                .append(tmp2)
                .append("\"")
                .toString();


            // For COLOR 5 500 "red" "blue" this writes DBlinkColor.makeBlinkColor(5, "red/blue",
            // Color.red, Color.blue, DRes.FAST_BLINK); // 5, or the TSBlinkColor form when isTS is
            // set.
            String blinkColor_class = isTS ? "TSBlinkColor" : "DBlinkColor";
            // we should call DBlinkColor.makeBlinkColor(int, String, Color, Color, int);
            // strange fast-blink... :-)
            fw.write(new StringBuffer().append("        ")
                     .append(blinkColor_class)
                     .append(".makeBlinkColor(")
                     .append(index)
                     .append(", ")
                     .append(blinkColorName)
                     .append(", ")
                     .append(colorCode1)
                     .append(", ")
                     .append(colorCode2)
                     .append(", DRes.FAST_BLINK); // ")
                     .append(index)
                     .append("\n")
                     .toString());
        } else if (size == 6 || size == 7) {
            // Normal Process - White&Red
            String blinkSpeed1 = st.nextToken(); // 2
            // Two speed tokens come before the colors, and with seven tokens the last one is left
            // unread. The rest matches the one-speed form: reserving, the transparent fallback,
            // the display name and the output statement.
            String blinkSpeed2 = st.nextToken(); // 3
            String colorName1 = getColorName(st.nextToken()); // 4:"COLOR_BLACK"
            String colorName2 = getColorName(st.nextToken()); // 5:"COLOR_NORMAL"

            String colorCode1 = getColorCodeByName(colorName1); // DColor.black->"Color.black"
            String colorCode2 = getColorCodeByName(colorName2); // DColor.white->"Color.white"

            if (!isRegisteredColor(colorName1) 
                && !isReservedColor(colorName1)) {
                reserveColor(colorName1, colorCode1); // makes COLOR_BLACK reserved
            }
            if (!isRegisteredColor(colorName2) 
                && !isReservedColor(colorName2)) {
                reserveColor(colorName2, colorCode2);
            }
            if (colorCode1 == null) {
                colorCode1 =  "DColor.transparent";
            }
            if (colorCode2 == null) {
                colorCode2 =  "DColor.transparent";
            }
            if (blinkSpeed1 == null 
                || blinkSpeed2 == null 
                || colorName1 == null 
                || colorName2 == null) {
                DMsg.warn(true, 
                          "ResourceGenerator.processColor failed to make BlinkColor for "
                          + blinkSpeed1 + " " + blinkSpeed2 + ","
                          + colorName1 + ","
                          + colorName2 + " // " + index);
                throw (new ParseStopException("ResourceGenerator.processColor failed to make BlinkColor for ",
                                              blinkSpeed1 + " " + blinkSpeed2 + ","
                                              + colorName1+ ","
                                              + colorName2 + " // " + index));
            }
            int i;
            String tmp1;
            if ((i = colorName1.indexOf("#")) != -1) {
                tmp1 = colorName1.substring(i, i + 7);
            } else if (colorName1.equals("COLOR_NONE")) {
                tmp1 = colorName1;
            } else{
                tmp1 = colorName1.substring(1, colorName1.length() - 1);
            }

            String tmp2;
            if ((i = colorName2.indexOf("#")) != -1) {
                tmp2 =   colorName2.substring(i, i + 7);
            } else if (colorName2.equals("COLOR_NONE")) {
                tmp2 = colorName2;
            } else {
                tmp2 = colorName2.substring(1, colorName2.length() - 1);
            }

            String blinkColorName = new StringBuffer().append("\"")
                .append(tmp1)
                .append("/")
                .append(tmp2)
                .append("\"")
                .toString();


            String blinkColor_class = isTS ? "TSBlinkColor" : "DBlinkColor";
            // we should call DBlinkColor.makeBlinkColor(int, String, Color, Color, int);
            // strange fast-blink... :-)
            fw.write(new StringBuffer().append("        ")
                     .append(blinkColor_class)
                     .append(".makeBlinkColor(")
                     .append(index)
                     .append(", ")
                     .append(blinkColorName)
                     .append(", ")
                     .append(colorCode1)
                     .append(", ")
                     .append(colorCode2)
                     .append(", DRes.FAST_BLINK); // ")
                     .append(index)
                     .append("\n")
                     .toString());
        }
    }

    /**
     * Cuts a quoted hex token to a quote, the '#', six characters and a closing quote, so the
     * quoted "#FF0000ab" becomes the quoted "#FF0000". Any other token, such as COLOR_NONE or a
     * quoted name, is returned unchanged. A quoted hex token shorter than eight characters makes
     * substring throw.
     */
    private static String getColorName(final String name) {
        if (name.startsWith("\"#")) {
            // 正式な#の指定の後ろに余分に色文字が付いてくる場合には切っておく
            return new StringBuffer().append("\"")
                .append(name.substring(1, 8))
                .append("\"")
                .toString();
        }
        return name;
    }

    /**
     * Expects the quoted form from getColorName. The first and last characters are cut and the
     * rest is lower-cased before comparing, so the quoted DarkRed is looked up as darkred.
     * COLOR_NONE, which has no quotes, is never counted as registered.
     */
    private static boolean isRegisteredColor(String colorName) {
        if (colorName.equals("COLOR_NONE")) {
            return false;
        }

        colorName = colorName.substring(1, colorName.length() - 1).toLowerCase();
        ColorMap map;

        for (int i = 0, size = registeredColors.size(); i < size; i++) {
            map = (ColorMap)registeredColors.elementAt(i);
            // ColorMap.equals(String) compares the names without case.
            if (map.equals(colorName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same normalizing as isRegisteredColor but searches reservedColors. Both lists are
     * searched linearly.
     */
    private static boolean isReservedColor(String colorName) {
        if (colorName.equals("COLOR_NONE")) {
            return false;
        }

        colorName = colorName.substring(1, colorName.length() - 1).toLowerCase();
        ColorMap map;

        for (int i = 0, size = reservedColors.size(); i < size; i++) {
            map = (ColorMap)reservedColors.elementAt(i);
            if (map.equals(colorName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks a plain COLOR line's color as used. A known name reuses the shared ColorMap, so its
     * register flag hides it from the defaults. An unknown name, such as a hex value or an
     * rgb-file name, gets a new ColorMap that only this list holds. The list may hold the same map
     * more than once when several lines name it.
     */
    private static void registerColor(String colorName, String colorCode) {
        if (colorName.equals("COLOR_NONE")) {
            return;
        }

        colorName = colorName.substring(1, colorName.length() - 1).toLowerCase();
        ColorMap map = (ColorMap)colorMaps.get(colorName);
        if (map == null) {
            map = new ColorMap(colorName, colorCode);
        }
        registeredColors.addElement(map);
        map.register();
    }

    /**
     * Queues a blink color for an id of its own, written before the defaults; COLOR_NONE and
     * colors without a code are skipped. A known name reuses the shared ColorMap, so
     * processDefaultColor does not also write it as an unreserved default. The stored name is
     * lower case without quotes, and writeColor quotes it again.
     */
    private static void reserveColor(String colorName, String colorCode) {
        if (colorName.equals("COLOR_NONE")) {
            return;
        }
        if (colorCode == null) {
            return;
        }

        colorName = colorName.substring(1, colorName.length() - 1).toLowerCase();
        ColorMap map = (ColorMap)colorMaps.get(colorName);
        if (map == null) {
            if (colorName.indexOf("#") != -1) {
                map = new ColorMap(colorName, colorCode);
            } else {
                map = new ColorMap(colorName, colorCode);
            }
        }
        reservedColors.addElement(map);
        map.reserve();
    }

    /**
     * Turns a sheet color name into a Java expression, or null when nothing matches. A name
     * containing '#' yields an Integer.parseInt call on the six characters after the '#', so
     * "#FF0000" gives Integer.parseInt("FF0000", 16). COLOR_NONE yields DColor.transparent. Any
     * other name has its quotes cut and is lower-cased, then looked up first in colorMaps and then
     * in the rgb table.
     */
    private static String getColorCodeByName(String colorName) {
        String colorCode =  null;
        int index;

        if ((index = colorName.indexOf("#")) != -1) {
            // #FF0000 -> Integer.parseInt("FF0000", 16)
            colorCode = new StringBuffer().append("Integer.parseInt(\"")
                .append(colorName.substring(index + 1, index + 1 + 6))
                .append("\", 16)")
                .toString();
        } else if (colorName.equals("COLOR_NONE")) {
            // "None" is mapped to the transparent color -> "DColor.transparent"
            colorCode = "DColor.transparent";
        } else {
            Object obj;
            Object map = colorMaps.get(colorName.substring(1, colorName.length() - 1).toLowerCase());
            obj = map != null ? ((ColorMap)map).colorCode : null;
            if (obj == null) {
                obj = xResourceTable.get(colorName.substring(1, colorName.length() - 1).toLowerCase());
            }
            
            if (obj != null 
                && obj instanceof String) {
                colorCode = (String)obj;
                // Expressions starting with Color, such as Color.red, are used as they are.
                // Everything else is wrapped in new Color(...), so darkred becomes new
                // Color(Integer.parseInt("800000", 16)) and the rgb entry 0,0,0 becomes new
                // Color(0,0,0).
                if (!colorCode.startsWith("Color")) { // If colorCode is not Color.xxxx..
                    colorCode = new StringBuffer().append("new Color(")
                        .append(colorCode)
                        .append(")")
                        .toString();
                }
            }
        }
        return colorCode;
    }

    /**
     * <PRE>
     *   0:"FILLSTYLE" 1:"1" 2:"FILL_SSEE"
     *   DFillStyle.GRADATION_SOLID = DFillStyle.makeFillStyle(1,null);
     * </PRE>
     */
    private static void processFillStyle(FileWriter fw, final String line) 
        throws IOException {

        // Writes one makeFillStyle call per FILLSTYLE line, with the index token pasted unchanged
        // and null as the second argument. FILLSTYLE 1 FILL_SOLID gives DFillStyle.GRADATION_SOLID
        // = DFillStyle.makeFillStyle(1,null); and any other style name gives the plain call. A
        // line with fewer than three tokens throws NoSuchElementException, which is unchecked and
        // propagates out of execute.
        StringTokenizer st = new StringTokenizer(line);
        st.nextToken(); // throw away FILLSTYLE word
        String index = st.nextToken(); // 1
        // all you have to do is
        // making a fillStyle instance having "index" as id in array
        String fillStyle_class = isTS ? "TSFillStyle" : "DFillStyle";
        String styleCode = st.nextToken();
        if (styleCode.equals("FILL_SOLID")) {
            fw.write(new StringBuffer().append("        ")
                     .append(fillStyle_class)
                     .append(".GRADATION_SOLID = ")
                     .append(fillStyle_class)
                     .append(".makeFillStyle(")
                     .append(index)
                     .append(",null);\n")
                     .toString());
        } else {
            fw.write(new StringBuffer().append("        ")
                     .append(fillStyle_class)
                     .append(".makeFillStyle(")
                     .append(index)
                     .append(",null);\n")
                     .toString());
        }
    }

    /**
     * <PRE>
     * 0:"LINESTYLE" 1:"1" 2:"LINE_SDOT"</PRE>
     */
    private static void processLineStyle(FileWriter fw, final String line) 
        throws IOException, ParseStopException {

        // Builds a line style from the tokens after the index. A numeric first token means an
        // explicit pattern array. A known name such as LINE_DASH means an array named after that
        // constant. LINE_SOLID means no pattern. Any other name, or no tokens after the index,
        // stops the run with ParseStopException.
        StringTokenizer st = new StringTokenizer(line);
        int argumentSize = st.countTokens() - 2; // excepts "LINESTYLE" & lindID 
        st.nextToken(); // throw away "LINESTYLE"
        String index = st.nextToken(); // "X"

        String[] args = new String[argumentSize];
        int i = 0;

        while (st.hasMoreTokens()) {
            args[i] = st.nextToken();
            i++;
        }
        
        if (argumentSize <= 0) {
            DMsg.warn(true, "ResourceGenerator.processLineStyle failed to make LineStyle");
            throw (new ParseStopException("ResourceGenerator.processLineStyle failed to make LineStyle ", index));
        }
        
        // Only the first argument is tested as a number. The remaining ones are pasted into the
        // array literal exactly as written.
        boolean isInteger;
        try {
            Integer.parseInt(args[0]);
            isInteger = true;
        } catch (NumberFormatException e) {
            isInteger = false;
        }

        String lineStyle_class = isTS ? "TSLineStyle" : "DLineStyle";
 
        if (isInteger) {
            // LINESTYLE 3 4 2 writes int[] patterns3 = {4, 2}; and then
            // DLineStyle.makeLineStyle(3,patterns3);. The local variable is named after the index,
            // so each index may appear only once per sheet, or doInitialize declares the same
            // variable twice.
            fw.write(new StringBuffer().append("        ")
                     .append("int[] patterns")
                     .append(index)
                     .append(" = {")
                     .toString());
            for (i = 0; i < argumentSize ; i++) {
                if (i != 0) {
                    fw.write(", ");
                }
                fw.write(args[i]);
            }
            fw.write("};\n");
            fw.write(new StringBuffer().append("        ")
                     .append(lineStyle_class)
                     .append(".makeLineStyle(")
                     .append(index)
                     .append(",")
                     .append("patterns")
                     .append(index)
                     .append(");\n")
                     .toString());
        } else if (args[0] != null && args[0].equals("LINE_SOLID")) {
            // LINE_SOLID also stores the new style in the class's D_LINE_SOLID field and passes
            // null instead of a pattern.
            fw.write(new StringBuffer().append("        ")
                     .append(lineStyle_class)
                     .append(".D_LINE_SOLID = ")
                     .append(lineStyle_class)
                     .append(".makeLineStyle(")
                     .append(index)
                     .append(",null);\n")
                     .toString());
        } else if (args[0] != null && args[0].equals("LINE_DASH")) {
            // The named patterns are emitted as bare identifiers, so the generated class must
            // resolve LINE_DASH and its siblings itself.
            fw.write(new StringBuffer().append("        ")
                     .append("int[] patterns")
                     .append(index)
                     .append(" = LINE_DASH;\n")
                     .toString());
            fw.write(new StringBuffer().append("        ")
                     .append(lineStyle_class)
                     .append(".makeLineStyle(")
                     .append(index)
                     .append(",")
                     .append("patterns")
                     .append(index)
                     .append(");\n")
                     .toString());
        } else if (args[0] != null && args[0].equals("LINE_DOT")) {
            fw.write(new StringBuffer().append("        ")
                     .append("int[] patterns")
                     .append(index)
                     .append(" = LINE_DOT;\n")
                     .toString());
            fw.write(new StringBuffer().append("        ")
                     .append(lineStyle_class)
                     .append(".makeLineStyle(")
                     .append(index)
                     .append(",")
                     .append("patterns")
                     .append(index)
                     .append(");\n")
                     .toString());
        } else if (args[0] != null && args[0].equals("LINE_DASHDOT")) {
            fw.write(new StringBuffer().append("        ")
                     .append("int[] patterns")
                     .append(index)
                     .append(" = LINE_DASHDOT;\n")
                     .toString());
            fw.write(new StringBuffer().append("        ")
                     .append(lineStyle_class)
                     .append(".makeLineStyle(")
                     .append(index)
                     .append(",")
                     .append("patterns")
                     .append(index)
                     .append(");\n")
                     .toString());
        } else if (args[0] != null && args[0].equals("LINE_DASHDOTDOT")) {
            fw.write(new StringBuffer().append("        ")
                     .append("int[] patterns")
                     .append(index)
                     .append(" = LINE_DASHDOTDOT;\n")
                     .toString());
            fw.write(new StringBuffer().append("        ")
                     .append(lineStyle_class)
                     .append(".makeLineStyle(")
                     .append(index)
                     .append(",")
                     .append("patterns")
                     .append(index)
                     .append(");\n")
                     .toString());
        } else {
            DMsg.warn(true, "ResourceGenerator.processLineStyle failed to make LineStyle");
            throw (new ParseStopException("ResourceGenerator.processLineStyle failed to make LineStyle ", index));
        }
    }

    /**
     * <PRE>
     * 0:"FONT" 1:"1" 2:"m18b3b" 3:"Helvetica" 
     *          4:"Normal" 11:"1" 12:"FIX"
     * 
     * 0:"FONT" 1:"3" 2:"s9" 11:"1" 12:"DEFAULT"
     * 
     * DFont.makeDFont(String name,int style,int size,int index);
     * </PRE>
     */
    private static void processFont(final FileWriter fw, String line) 
        throws IOException, ParseStopException {

        // Writes a makeDFont call for each FONT line. After the index come two quoted names that
        // may span several whitespace tokens, then an optional size and an optional kind. A quoted
        // name that never closes stops the run with ParseStopException.
        StringTokenizer st = new StringTokenizer(line);
        st.nextToken(); // throw away "FONT" word
        String index = st.nextToken(); // Font index
        String fontName = st.nextToken();    // Font name

        // Tokens are joined without the spaces that separated them, so the two tokens "mincho and
        // 12" become the single name "mincho12", quotes included.
        while (!fontName.endsWith("\"")) {
            if (st.hasMoreTokens()) {
                fontName = new StringBuffer(fontName)
                    .append(st.nextToken())
                    .toString();
            } else {
                DMsg.warn(true, 
                          "ResourceGenerator.processFont failed "
                          + fontName + " // " + index);
                throw (new ParseStopException("ResourceGenerator.processFont failed ", 
                                              fontName + " // " + index));
            }
        }

        // These defaults hold when no table key occurs in the name: the Courier family and size
        // 14.
        String actualFontName = "\"Courier\"";
        String key;
        int key_index;
        int fontSize = 14;

        // The first fontTable key found inside the lower-cased name picks the family, and the
        // characters between the key and the closing quote are parsed as the size. For the quoted
        // helvetica12, the key starts at 1 and the size text runs from 10 to 12, giving 12 with
        // family SansSerif. Hashtable enumeration order is not specified, so when a name contains
        // two keys, either may win.
        for (Enumeration enumeration = fontTable.keys() ; enumeration.hasMoreElements ();) {
            key = (String)enumeration.nextElement();
            
            if ((key_index = fontName.toLowerCase().indexOf(key)) >= 0 
                && key_index < fontName.length()) {
                int indexOfDegitMayBe = key_index + key.length();
                actualFontName = (String)fontTable.get(key);
                
                String temp = null;
                try {
                    temp = fontName.substring(indexOfDegitMayBe, fontName.length() - 1);
                    fontSize = Integer.parseInt(temp);
                } catch (NumberFormatException e) {
                    // This should be modified to throw ParseStopException
                    System.out.println(temp);
                    System.out.println(fontName);
                    System.out.println(indexOfDegitMayBe);
                    System.out.println(fontName.length() - 1);
                    // A suffix that is not a number keeps the matched family, but falls back to
                    // size 14 after printing the pieces.
                    fontSize = 14;
                }
                break;
            }
        }

        // we do not need "WINDOWS_FONT_FAMILY"
        String windowsFontName = st.nextToken();
        // The second quoted name is only consumed, joined token by token as above, so that the
        // size and kind after it can be reached. If it is missing, nextToken throws
        // NoSuchElementException.
        while (!windowsFontName.endsWith("\"")) {
            if (st.hasMoreTokens()) {
                windowsFontName = new StringBuffer(windowsFontName)
                    .append(st.nextToken())
                    .toString();
            } else {
                DMsg.warn(true, 
                          "ResourceGenerator.processFont failed "
                          + windowsFontName + " // " + index);
                throw (new ParseStopException("ResourceGenerator.processFont failed ", 
                                              windowsFontName + " // " + index));
            }
        }
        
        // The next token overrides the size when it is numeric and is consumed either way. A line
        // with DEFAULT right after the second name therefore loses DEFAULT here and writes no
        // second call.
        if (st.hasMoreTokens()) {
            String windowsFontSize = st.nextToken();
            try {
                fontSize = Integer.parseInt(windowsFontSize);
            } catch (NumberFormatException e) {
            }
        }

        // The font style of the resource file is not used;
        // the style is always Font.PLAIN
        String font_class = isTS ? "TSFont" : "DFont";
        // For the mincho12 example with no size token, this writes
        // DFont.makeDFont("Serif",Font.PLAIN,12,N); where N is the sheet index.
        fw.write(new StringBuffer().append("        ")
                 .append(font_class)
                 .append(".makeDFont(")
                 .append(actualFontName)
                 .append(",Font.PLAIN,")
                 .append(fontSize)
                 .append(",")
                 .append(index)
                 .append(");\n")
                 .toString());
        
        if (st.hasMoreTokens()) {
            String kind = st.nextToken();
            // A DEFAULT kind writes a second call with the same family and size and the index -1.
            if (kind.equals("DEFAULT")) {
                fw.write(new StringBuffer().append("        ")
                         .append(font_class)
                         .append(".makeDFont(")
                         .append(actualFontName)
                         .append(",Font.PLAIN,")
                         .append(fontSize)
                         .append(", -1);\n")
                         .toString());
            }
        }
    }

    /**
     * Write the fixed area in the new file
     * 
     * @param packageName package of the generated class
     */
    private static void writeFixedArea(FileWriter fw, String packageName) {
        // Writes the header of the generated file: package, imports, the class declaration
        // extending DRes or TSRes with its name from DortavanEnv, two int constants, and the
        // opening of doInitialize. Every later statement goes into that method, which
        // writeTerminator closes. A write failure is swallowed, and the run continues.
        String code = 
            new StringBuffer().append("package ")
            .append(packageName)
            .append(";\n")
            .append("\n")
            .append("import java.awt.*;\n")
            .append("\n")
            .append("import dortavan.graphics.*;\n")
            .append(isTS ? "import dortavan.beans.ts.*;\n" : "")
            .append("\n")
            .append(isTS 
                    ? new StringBuffer().append("public class ")
                    .append(DortavanEnv.getTSResourceClassName())
                    .append(" extends TSRes {\n")
                    .toString()
                    : new StringBuffer().append("public class ")
                    .append(DortavanEnv.getResourceClassName())
                    .append(" extends DRes {\n")
                    .toString())
            .append("\n")
            .append("    public static final int EVENT1 = 101;\n")
            .append("    public static final int EVENT2 = 102;\n")
            .append("\n")
            .append("    public void doInitialize() {\n")
            .append("\n")
            .toString();
        try {
            fw.write(code);
            fw.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Writing terminator for resources file
     */
    private static void writeTerminator(FileWriter fw) {
        // Closes doInitialize and the class. In the non-TS variant it first appends fixed color
        // assignments whose names the generated class must resolve. A write failure is swallowed
        // here as well.
        String code = "";
        if (!isTS) {
            code = 
                "        UNDEF_LINK_COLOR = Color.blue;\n" +
                "        // 設定可能フィールド色\n" +
                "        WRITABLE_COLOR = new Color(0x8C,0xC8,0xA0);\n" +
                "        WRITABLE_STRING_COLOR = Color.black;\n" +
                "        // 設定不可能フィールド色\n" +
                "        UNWRITABLE_COLOR = new Color(0x8C,0xC8,0xA0);\n" +
                "        UNWRITABLE_STRING_COLOR = Color.black;\n" +
                "        // 入力中フィールド色\n" +
                "        INPUTTING_COLOR = Color.gray;\n" +
                "        INPUTTING_STRING_COLOR = Color.black;\n" +
                "        // 入力確定フィールド色\n" +
                "        INPUTTED_COLOR = Color.green;\n" +
                "        INPUTTED_STRING_COLOR = Color.black;\n" +
                "        // 入力エラー発生色\n" +
                "        INPUT_ERROR_COLOR = new Color(0x8C,0xC8,0xA0);\n" +
                "        INPUT_ERROR_STRING_COLOR = Color.red;\n" +
                "        // 送信エラー発生色\n" +
                "        SEND_ERROR_COLOR = new Color(0x8C,0xC8,0xA0);\n" +
                "        SEND_ERROR_STRING_COLOR = new Color(0xFF,0X30,0x00);\n" +
                "        // 送信チェックエラー発生色\n" +
                "        SEND_CHECK_ERROR_COLOR = new Color(0x8C,0xC8,0xA0);\n" +
                "        SEND_CHECK_ERROR_STRING_COLOR = new Color(0xFF,0X30,0x00);\n" +
                "        // 操作禁止色\n" +
                "        INHIBIT_COLOR = Color.yellow;\n" +
                "        // インタロック色\n" +
                "        OTHER_INHIBIT_COLOR = Color.red;\n";
        }

        code += 
            new StringBuffer().append("    }\n")
            .append("}\n")
            .toString();
        try {
            fw.write(code);
            fw.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Command-line path. It checks that the sheet is a readable file; that
     * dortavan/beans/<packageName> under the working directory exists, or may be created after a Y
     * or y answer on standard input; that the directory and the target file are writable; and that
     * rgb.txt in the working directory is a readable file. Each failed check throws an IOException
     * through abort before any output is written.
     */
    private static void execute() throws Exception {
        printVerbosely("[Package Name]" + packageName);
        printVerbosely("[Source File]" + source);
        printVerbosely("[-v option]" + verbose);

        File from_file = new File(source);
        if (!from_file.exists()) {
            abort("ResourceGenerator: no such sourcefile: " + source);
        }
        if (!from_file.isFile()) {
            abort("ResourceGenerator: can't process directory: " + source);
        }
        if (!from_file.canRead()) {
            abort("ResourceGenerator: source file is unreadable: " + source);
        }

        // The output directory is relative to the working directory, as
        // dortavan/beans/<packageName>. The file name always uses the non-TS resource class name.
        File to_dir = new File(new StringBuffer().append("dortavan")
                               .append(File.separator)
                               .append("beans")
                               .append(File.separator)
                               .append(packageName)
                               .toString());
        if (!to_dir.exists()) {
            System.out.println(new StringBuffer().append("Create ")
                               .append(to_dir.getName())
                               .append("? (Y/N)")
                               .toString());
            System.out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String res = in.readLine();
            // Any answer other than Y or y aborts. mkdirs also creates missing parent directories.
            if (!res.equals("Y") && !res.equals("y")) {
                abort("ResourceGenerator: directory does not exist.");
            }
            if (!to_dir.mkdirs()) {
                abort("ResourceGenerator: can't make directory: " + to_dir.getName());
            }
        }
        if (!to_dir.isDirectory()) {
            abort("ResourceGenerator Internal Error: destination must be directory");
        }
        if (!to_dir.canWrite()) {
            abort("ResourceGenerator: destination is unwritable: " + to_dir.getName());
        }

        File to_file = new File(to_dir, DortavanEnv.getResourceClassName() 
                                + ".java");
        printVerbosely("[Destination file]" + to_file.getName());
        // A missing target is accepted, since FileWriter creates it. Only an existing read-only
        // file is refused.
        if (to_file.exists() && !to_file.canWrite()) {
            abort("ResourceGenerator: destination file is unwritable: " + to_file);
        }

        // rgb.txt is looked up in the working directory, not next to the sheet.
        File rgb_file = new File("rgb.txt");

        if (!rgb_file.exists()) {
            abort("ResourceGenerator: can't open rgb.txt");
        }

        if (!rgb_file.isFile()) {
            abort("ResourceGenerator: can't process directory as file for rbg.txt");
        }

        if (!rgb_file.canRead()) {
            abort("resourceGenerator: rgb.txt file is unreadable");
        }

        // The file goes to dortavan/beans/<packageName>, so its package is dortavan.beans.<packageName>.
        execute("dortavan.beans." + packageName, from_file, to_file, rgb_file);
    }

    /**
     * -v may appear anywhere, and -h stops with false. The first other argument is the package
     * name and the second the sheet path; a third is rejected. The result is true only when both
     * were given, because source is filled only after packageName.
     */
    private static boolean processArguments(String[] args) {
        source = null;
        
        for (int i = 0; i < args.length; i++) {
            try {
                if (args[i].equals("-v")) {
                    verbose = true;
                } else if (args[i].equals("-h")) {
                    return false;
                } else if (packageName == null) {
                    packageName = args[i];
                } else if (source == null) {
                    source = args[i];
                } else {
                    return false;
                }
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        if (source != null) {
            return true;
        }
        return false;
    }

    private static void usage() {
        System.err.println("Usage: java ResourceGenerator [options] <packageName> <Resource file>");
        System.err.println("where Options include:");
        System.err.println("    -v       Print messages about this tool.");
        System.err.println("    -h       Show this help.");
    }

    /**
     * Turns each validation failure into an IOException, so each call acts as an exit from its
     * caller. main reports it as a stack trace and exits with 1.
     */
    private static void abort(String msg) throws IOException {
        throw new IOException(msg);
    }

    /**
     * Prints only when -v was given.
     */
    private static void printVerbosely(final String msg) {
        if (verbose) {
            System.out.println(msg);
        }
    }

    /**
     * Prints a heading and then each entry on its own tab-indented line, or a placeholder when the
     * array is null. It prints nothing at all without -v.
     */
    private static void printVerbosely(final String msg, final String[] msgs) {
        if (verbose) {
            System.out.println(msg);
            if (msgs != null) {
                for (int i = 0; i < msgs.length; i++) {
                    System.out.println(new StringBuffer().append("\t")
                                       .append(msgs[i])
                                       .toString());
                }
            } else {
                System.out.println("\tNothing specified.");
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////<
    //  Staic constants
    //////////////////////////////////////////////////////////////////////////<

    /**
     * Resource Codes
     */
    private static final int RESOURCE_NONE = 0;
    /**
     * Section codes for the processResource state in writeSubstantialArea. RESOURCE_NONE, which is
     * 0, marks that no directive has been seen yet.
     */
    private static final int RESOURCE_COLOR = 1;
    private static final int RESOURCE_FILLSTYLE = 2;
    private static final int RESOURCE_LINESTYLE = 3;
    private static final int RESOURCE_FONT = 4;

    private static final int ERROR_ID = -1;

    //////////////////////////////////////////////////////////////////////////<
    //  Global variables
    //////////////////////////////////////////////////////////////////////////<

    /**
     * Color Size
     */
    private static int colorSize = 0;

    /**
     * X resource tables
     */
    private static Hashtable xResourceTable = new Hashtable();
    /**
     * Filled by initResourceTable and never cleared, so a second execute in the same process puts
     * the same keys again over the earlier ones. The xResourceTable above behaves the same way,
     * keeping rgb entries from earlier runs.
     */
    private static Hashtable fontTable = new Hashtable();

    /**
     * Verbose flag
     */
    private static boolean verbose = false;

    /**
     * Package name
     */
    private static String packageName;

    /**
     * Special arguments as source file
     */
    private static String source;

    /**
     * TS flag
     */
    private static boolean isTS;


    /**
     * Color Conversion tables
     */
    private static Hashtable colorMaps;

    /**
     * Default colors
     */
    private static Vector defaultColors;

    /**
     * Registered colors
     */
    private static Vector registeredColors;

    /**
     * Reserved colors
     */
    private static Vector reservedColors;
}
