/*
 * Turns the controller spec text into a tree of public fields. read tokenizes the text with
 * DortavanScanner and builds a Node tree on a stack. The constructor then walks the top list, and
 * each Entry constructor walks its items, making Link and Expression objects. Each item is checked
 * as it is read, and a bad one ends in an IllegalArgumentException. A finished model therefore has
 * at least one entry, and each entry has an output with a dest and a non-null type. After its
 * items, an entry gets its defaults: Integer for choice entries, an (arg) output expression, and a
 * precision taken from the format.
 */
package dortavan.beans.ctrl;

import dortavan.beans.Dortavan;
import dortavan.bridge.DortavanScanner;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * The controller spec that the server sends for a controllable point, read from an
 * s-expression (tokenized by DortavanScanner). Controller builds one card per entry.
 * <pre>
 * (controller (type "PUMP") (name "P-101") (send "Send") (close "Close")
 *  (entry (name "Speed SP") (class "Double") (format "%6.2f") (precision 2)
 *    (input (label "PV") (value (link 1 4096 5)))
 *    (output (label "SP") (dest (link 1 4096 6)) (expr (arg)))
 *    (range (label "Range") (format "%s - %s") (limits (link 1 4096 7) (link 1 4096 8)))
 *    (step (label "Step") (value 0.5))
 *    (inhibition (labels "Inhibit" "Release") (input (link 1 4096 9)) (output (link 1 4096 10)))
 *    (interlock (link 1 4096 11))
 *    (authorization (input (link 1 4096 12)) (output (link 1 4096 13))))
 *  (entry (name "Mode") (choices "Auto" "Manual")
 *    (input (label "Now") (value (link 1 4096 20))) (output (label "Set") (dest (link 1 4096 21)))))
 * </pre>
 * A link is <code>(link typeID instID attrID)</code> (decimal, or hex with 0x). An expression is a
 * link, or <code>(arg)</code>: the value entered on the card, converted to the entry's class.
 * Every entry needs an output with a dest; an entry without choices needs a class (Boolean, Byte,
 * Short, Integer, Long, Float, Double or String; with choices it defaults to Integer, the index
 * chosen). The expr of an output defaults to (arg); the precision to the fraction digits of the
 * format. Quote the strings (an unquoted word ends at a space, a parenthesis, '/' or '*'); a string
 * may not be a lone parenthesis. Anything else is refused with an IllegalArgumentException.
 */
public class ControllerModel {

    /**
     * Filled from (type ...), (name ...), (send ...) and (close ...); null when the item is
     * absent, and a repeated item keeps its last value.
     */
    public String type;
    public String name;
    public String sendLabel;
    public String closeLabel;
    /**
     * In spec order; never empty once construction succeeds.
     */
    public Entry[] entries;

    public ControllerModel(String sExpr) {
        if (sExpr == null) {
            throw new IllegalArgumentException("no controller spec");
        }
        // An empty top list such as () fails in head with "list expected".
        Node root = read(sExpr);
        if (!"controller".equals(root.head())) {
            throw new IllegalArgumentException("not a controller spec: " + root.head());
        }
        Vector buf = new Vector();
        // Index 0 is the head; list(i) refuses atoms, so a bare word among the items is an error.
        for (int i = 1; i < root.size(); i++) {
            Node n = root.list(i);
            String key = n.head();
            if (key.equals("type")) {
                type = n.string();
            } else if (key.equals("name")) {
                name = n.string();
            } else if (key.equals("send")) {
                sendLabel = n.string();
            } else if (key.equals("close")) {
                closeLabel = n.string();
            } else if (key.equals("entry")) {
                buf.addElement(new Entry(n));
            } else {
                throw new IllegalArgumentException("unknown item: " + key);
            }
        }
        if (buf.size() == 0) {
            throw new IllegalArgumentException("controller without entry");
        }
        entries = new Entry[buf.size()];
        // The Vector collects entries of unknown count; they are copied into an exactly sized
        // array.
        buf.copyInto(entries);
    }

    /**
     * A point of the server: (link typeID instID attrID).
     */
    public static class Link {
        public final int typeID;
        public final long instID;
        public final int attrID;

        public Link(int typeID, long instID, int attrID) {
            this.typeID = typeID;
            this.instID = instID;
            this.attrID = attrID;
        }

        protected Link(Node n) {
            // Exactly four kids: the word link and three numbers.
            if (!"link".equals(n.head()) || n.size() != 4) {
                throw new IllegalArgumentException("bad link: " + n);
            }
            // Each number goes through toLong, so hex is accepted ("0x1000" gives 4096); typeID
            // and attrID are narrowed to int.
            typeID = (int) toLong(n.atom(1));
            instID = toLong(n.atom(2));
            attrID = (int) toLong(n.atom(3));
        }
    }

    /**
     * Links and (arg) terms; the links are the points it reads, and evaluate gives the argument
     * picked by (arg), converted to the entry's class (null when there is none or it fails).
     */
    public static class Expression {
        protected final Link[] links;
        /**
         * -1 means there is no (arg) term, and evaluate then returns null.
         */
        protected int arg = -1;
        /**
         * Set by Entry for output expressions only; while null, evaluate returns the argument
         * unconverted.
         */
        protected Class type;

        protected Expression(Node n, int from) {
            Vector buf = new Vector();
            // Items from index from on; each one is either (arg) or a link, and with several (arg)
            // terms the last one wins.
            for (int i = from; i < n.size(); i++) {
                Node t = n.list(i);
                if ("arg".equals(t.head())) {
                    // (arg) picks args[0], (arg 2) picks args[2].
                    arg = (t.size() > 1) ? (int) toLong(t.atom(1)) : 0;
                } else {
                    buf.addElement(new Link(t));
                }
            }
            links = new Link[buf.size()];
            buf.copyInto(links);
        }

        public Link[] getLinks() {
            return links;
        }

        public Object evaluate(Object[] args) {
            // Null when there is no (arg), no args array, an index past its end, or a null
            // argument.
            if (arg < 0 || args == null || arg >= args.length || args[arg] == null) {
                return null;
            }
            try {
                // A failed coercion gives null instead of an exception.
                return (type != null) ? Dortavan.coerce(args[arg], type) : args[arg];
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * One card: a point to set, how it is entered and what guards it.
     */
    public static class Entry {
        public String name;
        public Class type;
        /**
         * Also the source of the default precision.
         */
        public String format;
        /**
         * Digits after the point: the precision item when it is not negative, otherwise
         * fractionDigits(format).
         */
        public int precision;
        public String[] choices;
        public Range range;
        public Step step;
        public Input input;
        public Output output;
        public Inhibition inhibition;
        public Expression interlock;
        public Authorization authorization;

        public static class Range {
            public String label;
            public String format;
            public Link[] limits;   // lower, upper
        }

        public static class Step {
            public String label;
            public double value;
        }

        public static class Input {
            public String label;
            /**
             * Its links are the points read for the shown value.
             */
            public Expression value;
        }

        public static class Output {
            public String label;
            public Link dest;
            /**
             * Gets the entry's type at the end of Entry, so evaluate coerces the entered value to
             * it.
             */
            public Expression expr;
        }

        public static class Inhibition {
            public Link input;
            public Link output;
            public String[] labels; // inhibit, release
        }

        /**
         * The point written 1 to acquire and 0 to release, and the optional point read for the
         * answer.
         */
        public static class Authorization {
            public Link input;
            public Link output;
        }

        protected Entry(Node e) {
            // -1 marks a missing precision item; a negative value given in the spec also falls
            // back to the format.
            int prec = -1;
            for (int i = 1; i < e.size(); i++) {
                Node n = e.list(i);
                String key = n.head();
                if (key.equals("name")) {
                    name = n.string();
                } else if (key.equals("class")) {
                    // Only the classes in TYPES are accepted; anything else throws.
                    type = toClass(n.string());
                } else if (key.equals("format")) {
                    format = n.string();
                } else if (key.equals("precision")) {
                    // The value is one atom parsed by toLong, so (precision 0x2) also gives 2.
                    prec = (int) toLong(n.string());
                } else if (key.equals("choices")) {
                    // Takes every atom after the head; (choices) with no values gives an empty
                    // array, which is refused after the loop.
                    choices = n.strings();
                } else if (key.equals("range")) {
                    range = new Range();
                    for (int j = 1; j < n.size(); j++) {
                        Node m = n.list(j);
                        if (m.head().equals("label")) {
                            range.label = m.string();
                        } else if (m.head().equals("format")) {
                            range.format = m.string();
                        } else if (m.head().equals("limits") && m.size() == 3) {
                            range.limits = new Link[] {new Link(m.list(1)), new Link(m.list(2))};
                        } else {
                            throw new IllegalArgumentException("bad range item: " + m);
                        }
                    }
                    require(range.limits, "range without limits");
                } else if (key.equals("step")) {
                    step = new Step();
                    // The last value item wins, and it is parsed once after the loop, e.g. "0.5"
                    // gives 0.5.
                    String val = null;
                    for (int j = 1; j < n.size(); j++) {
                        Node m = n.list(j);
                        if (m.head().equals("label")) {
                            step.label = m.string();
                        } else if (m.head().equals("value")) {
                            val = m.string();
                        } else {
                            throw new IllegalArgumentException("bad step item: " + m);
                        }
                    }
                    require(val, "step without value");
                    step.value = toDouble(val);
                } else if (key.equals("input")) {
                    input = new Input();
                    for (int j = 1; j < n.size(); j++) {
                        Node m = n.list(j);
                        if (m.head().equals("label")) {
                            input.label = m.string();
                        } else if (m.head().equals("value")) {
                            // The items after the word value form an Expression, so links and
                            // (arg) may be mixed.
                            input.value = new Expression(m, 1);
                        } else {
                            throw new IllegalArgumentException("bad input item: " + m);
                        }
                    }
                    // An input needs a value; its label is optional.
                    require(input.value, "input without value");
                } else if (key.equals("output")) {
                    output = new Output();
                    for (int j = 1; j < n.size(); j++) {
                        Node m = n.list(j);
                        if (m.head().equals("label")) {
                            output.label = m.string();
                        } else if (m.head().equals("dest") && m.size() == 2) {
                            output.dest = new Link(m.list(1));
                        } else if (m.head().equals("expr")) {
                            output.expr = new Expression(m, 1);
                        } else {
                            throw new IllegalArgumentException("bad output item: " + m);
                        }
                    }
                    // A dest is required; a missing expr is filled in after the loop.
                    require(output.dest, "output without dest");
                } else if (key.equals("inhibition")) {
                    inhibition = new Inhibition();
                    for (int j = 1; j < n.size(); j++) {
                        Node m = n.list(j);
                        // labels needs exactly two strings, inhibit then release; input and output
                        // take one link each.
                        if (m.head().equals("labels") && m.size() == 3) {
                            inhibition.labels = m.strings();
                        } else if (m.head().equals("input") && m.size() == 2) {
                            inhibition.input = new Link(m.list(1));
                        } else if (m.head().equals("output") && m.size() == 2) {
                            inhibition.output = new Link(m.list(1));
                        } else {
                            throw new IllegalArgumentException("bad inhibition item: " + m);
                        }
                    }
                    require(inhibition.labels, "inhibition without labels");
                    require(inhibition.input, "inhibition without input");
                    require(inhibition.output, "inhibition without output");
                } else if (key.equals("interlock")) {
                    // Everything after the head is one Expression; no item is required.
                    interlock = new Expression(n, 1);
                } else if (key.equals("authorization")) {
                    authorization = new Authorization();
                    for (int j = 1; j < n.size(); j++) {
                        Node m = n.list(j);
                        if (m.head().equals("input") && m.size() == 2) {
                            authorization.input = new Link(m.list(1));
                        } else if (m.head().equals("output") && m.size() == 2) {
                            authorization.output = new Link(m.list(1));
                        } else {
                            throw new IllegalArgumentException("bad authorization item: " + m);
                        }
                    }
                    // Only the output is required; the input may stay null.
                    require(authorization.output, "authorization without output");
                } else {
                    throw new IllegalArgumentException("unknown entry item: " + key);
                }
            }
            // Checked after the loop, so the items may come in any order.
            require(output, "entry without output: " + name);
            if (type == null) {
                // Without a class, choices are required and the value type becomes Integer, the
                // chosen index.
                require(choices, "entry without class: " + name);
                type = Integer.class;
            }
            // Applies whether or not a class was given.
            if (choices != null && choices.length == 0) {
                throw new IllegalArgumentException("empty choices: " + name);
            }
            if (output.expr == null) {
                // An empty Node gives no links, and arg 0 picks the first argument, the value
                // entered on the card.
                output.expr = new Expression(new Node(), 0);
                output.expr.arg = 0;
            }
            // Set after the class is settled, so the Integer default of a choice entry also drives
            // coercion.
            output.expr.type = type;
            // With format "%6.2f" and no precision item, the precision is 2.
            precision = (prec >= 0) ? prec : fractionDigits(format);
        }
    }


    //==========
    // reading
    //==========

    /**
     * A parsed list, or an atom (text != null).
     */
    protected static class Node {
        /**
         * Non-null for an atom, which has no kids; null for a list.
         */
        protected String text;
        protected final Vector kids = new Vector();

        protected int size() {
            return kids.size();
        }

        protected String head() {
            // A list must be non-empty and start with an atom; an atom or an empty list is
            // refused.
            if (text != null || size() == 0) {
                throw new IllegalArgumentException("list expected: " + this);
            }
            return atom(0);
        }

        protected String atom(int i) {
            Node n = (Node) kids.elementAt(i);
            if (n.text == null) {
                throw new IllegalArgumentException("string expected: " + this);
            }
            return n.text;
        }

        protected Node list(int i) {
            Node n = (Node) kids.elementAt(i);
            // Refuses atoms and empty lists, so every list returned has a head.
            if (n.text != null || n.size() == 0) {
                throw new IllegalArgumentException("list expected: " + this);
            }
            return n;
        }

        // (key "value")
        protected String string() {
            // Exactly one atom after the key; (name) and (name "a" "b") are refused.
            if (size() != 2) {
                throw new IllegalArgumentException("one value expected: " + this);
            }
            return atom(1);
        }

        // (key "value" ...)
        protected String[] strings() {
            // One slot for each kid after the head; each kid must be an atom.
            String[] ss = new String[size() - 1];
            for (int i = 0; i < ss.length; i++) {
                ss[i] = atom(i + 1);
            }
            return ss;
        }

        /**
         * Rebuilds a spaced, parenthesised form for error messages.
         */
        public String toString() {
            if (text != null) {
                return text;
            }
            StringBuffer sb = new StringBuffer("(");
            for (int i = 0; i < size(); i++) {
                sb.append(i > 0 ? " " : "").append(kids.elementAt(i));
            }
            return sb.append(")").toString();
        }
    }

    protected static Node read(String sExpr) {
        DortavanScanner scanner;
        try {
            // The text is encoded and read back as UTF-8 so the scanner gets a Reader over the
            // same characters; every Java runtime supports UTF-8, so this catch is not expected to
            // run.
            scanner = new DortavanScanner(new InputStreamReader(
                              new ByteArrayInputStream(sExpr.getBytes("UTF-8")), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.toString());
        }
        // Lists still open, innermost last.
        Vector stack = new Vector();
        Node root = null;
        String token;
        while ((token = scanner.getNextToken()) != null) {
            // Once the outer list has closed, any further token is refused, so the spec is exactly
            // one list.
            if (root != null) {
                throw new IllegalArgumentException("text after the spec: " + token);
            }
            // "(" pushes a new list; ")" pops the top list and adds it to its parent, or makes it
            // the root when the stack empties.
            if (token.equals("(")) {
                stack.addElement(new Node());
            } else if (stack.size() == 0) {
                // Any token before the first "(" is refused.
                throw new IllegalArgumentException("spec must start with '(': " + token);
            } else {
                Node top = (Node) stack.lastElement();
                if (token.equals(")")) {
                    stack.removeElementAt(stack.size() - 1);
                    if (stack.size() == 0) {
                        root = top;
                    } else {
                        ((Node) stack.lastElement()).kids.addElement(top);
                    }
                } else {
                    // Any other token becomes an atom of the innermost open list.
                    Node atom = new Node();
                    atom.text = token;
                    top.kids.addElement(atom);
                }
            }
        }
        // Still null for empty text or a list that never closes, e.g. "(controller (entry" leaves
        // two lists open.
        if (root == null) {
            throw new IllegalArgumentException("unbalanced or empty spec");
        }
        return root;
    }

    protected static void require(Object o, String msg) {
        if (o == null) {
            throw new IllegalArgumentException(msg);
        }
    }

    protected static long toLong(String s) {
        try {
            // Decimal, or hex after 0x/0X: "0x1000" and "4096" both give 4096; "-0x10" is not read
            // as hex and fails as a bad number.
            return (s.startsWith("0x") || s.startsWith("0X")) ?
                Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad number: " + s);
        }
    }

    protected static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad number: " + s);
        }
    }

    /**
     * The only classes toClass accepts, matched by their full names.
     */
    protected static final Class[] TYPES = {
        Boolean.class, Byte.class, Short.class, Integer.class,
        Long.class, Float.class, Double.class, String.class
    };

    protected static Class toClass(String s) {
        // A name without a dot is looked up in java.lang, so "Double" matches java.lang.Double; a
        // dotted name must be the full name of one of these classes.
        String full = (s.indexOf('.') < 0) ? "java.lang." + s : s;
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].getName().equals(full)) {
                return TYPES[i];
            }
        }
        throw new IllegalArgumentException("unsupported class: " + s);
    }

    // digits after the point of the first conversion, e.g. "%6.2f" gives 2
    protected static int fractionDigits(String format) {
        if (format == null) {
            return 0;
        }
        int pc = format.indexOf('%');
        // Finds the first '.' after the first '%': "%.10f" gives 10, while "%d" and "%s - %s" have
        // none and give 0.
        int dot = (pc >= 0) ? format.indexOf('.', pc) : -1;
        int n = 0;
        // n counts the run of digits right after the dot; if there are none, the result is 0.
        while (dot >= 0 && dot + 1 + n < format.length()
               && Character.isDigit(format.charAt(dot + 1 + n))) {
            n++;
        }
        return (n > 0) ? Integer.parseInt(format.substring(dot + 1, dot + 1 + n)) : 0;
    }
}
