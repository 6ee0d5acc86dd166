/*
 * Provides splitting on a literal delimiter and greedy line wrapping by pixel width.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class StringUtil {

	public StringUtil() {
	}

    /**
     * Empty pieces are kept, and the result always has at least one element: split("a~~b", "~")
     * gives "a", "", "b", and a trailing delimiter adds a final empty string.
     */
    public static String[] split(String str, String delimiter) {
        int startIndex = 0;
        int endIndex = 0;
        Vector vector = new Vector();

        startIndex = str.indexOf(delimiter);
        while (startIndex < str.length() && startIndex != -1) {
            vector.addElement(str.substring(endIndex, startIndex));
            endIndex = startIndex + delimiter.length();
            startIndex = str.indexOf(delimiter, endIndex);
        }
        vector.addElement(str.substring(endIndex));
        String[] resultStr = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            resultStr[i] = (String) vector.elementAt(i);
        }
        return resultStr;
    }

    public static Vector wrapText(String text, Font font, int width, String separator) {
        Vector result = new Vector();
        String temp = text;
        int length = 0;
        boolean atSeparator = false;
        while (temp.equals("") == false) {
            // Characters are added while the first length+1 of them fit the width; a separator
            // character ends the line early and is consumed but not kept. Example: "ab~cd" with
            // enough width gives "ab" and then "cd".
            while ( font.substringWidth(temp, 0, length+1) <= width) {                
                if ( separator.equals("") == false ) {
                    if ( temp.substring(length,length+1).equals(separator) ) {
                        length ++;
                        atSeparator = true;
                        break;
                    }
                    atSeparator = false;
                }                
                length ++;
                if ( length >= temp.length()) break;
            }
            // atSeparator leaves the separator out of the stored line, and the remaining text
            // starts right after it.
            if (atSeparator) {
                result.addElement(temp.substring(0, length - 1));
            } else {
                result.addElement(temp.substring(0, length));
            }
            if (length >= temp.length()) {
                temp = "";
            } else {
                temp = temp.substring(length);
                length = 0;
            }
        }
        return result;
    }
}
