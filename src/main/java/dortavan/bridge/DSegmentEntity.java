/*
 * Parses one segment entry of six numbers and a closing ")" into fields, and getTarget builds a
 * DSegment from them. The first number arrives as the entity's name, the token already read by
 * whoever created the entity; the rest come from the shared scanner.
 */
package dortavan.bridge;

import dortavan.graphics.DSegment;

public class DSegmentEntity extends DStackEntity {
    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int t0;
    private int t1;

    DSegmentEntity(DStackEntity parent, String name, DortavanScanner scanner) {
        super(parent, name, scanner);
    }

    public void parse() throws ParseStopException {
        try {
            // Coordinates may be written with a decimal point and are rounded, but the two t
            // values must be plain integers.
            x0 = parseNumber(name);
            y0 = parseNumber(scanner.getNextToken());
            x1 = parseNumber(scanner.getNextToken());
            y1 = parseNumber(scanner.getNextToken());
            t0 = Integer.parseInt(scanner.getNextToken());
            t1 = Integer.parseInt(scanner.getNextToken());
            String token = scanner.getNextToken();
            if (!token.equals(")")) {
                throw new ParseStopException(null, token);
            }
        } catch (NumberFormatException ex) {
            throw new ParseStopException(null,
                ex + ": " + "NumberFormatException");
        }
    }

    public Object getTarget() {
        return new DSegment(x0, y0, x1, y1, t0, t1);
    }

    private int parseNumber(String text)
        throws NumberFormatException {
        // A '.' picks the float path: "12.6" rounds to 13 and "-2.5" to -2, while "7" parses
        // directly; text with no '.', such as "1e3", goes to parseInt and throws.
        return (text.lastIndexOf(".") < 0) ?
            Integer.parseInt(text) : Math.round(new Float(text).floatValue());
    }
}
