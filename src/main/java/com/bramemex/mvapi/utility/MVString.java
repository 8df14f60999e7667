package com.bramemex.mvapi.utility;

import com.bramemex.mvapi.MVConstants;

import java.util.ArrayList;
import java.util.List;

public class MVString
{
    // Names of supported encodings
    public static final String ISO_8859_1 = "ISO-8859-1";
    public static final String DEFAULT_ENCODING = ISO_8859_1;     // also default mvapi character encoding
    /**
     * Public and assignable, but m_isSBEncoding is set only in the static initializer, so
     * assigning ENCODING later does not change isSBEncoding().
     */
    public static String ENCODING = DEFAULT_ENCODING;
    private static boolean m_isSBEncoding = true;

    // Property keys
    public static final String ENCODING_KEY = "mvsp-encoding";

    // String constants
    public static final String SM  = MVConstants.SM;
    public static final String AM  = MVConstants.AM;
    public static final String VM  = MVConstants.VM;
    public static final String SVM = MVConstants.SVM;

    // Count the number of occurences of 'str' in the given object.
    // Returns zero if not found or if the object was empty or null.
    public static int count(String obj, String str)
    {
        int cnt = 0;
        if (obj != null && obj.length() > 0)
        {
            int idx = 0;
            while (idx != -1)
              if ((idx = obj.indexOf(str, idx)) != -1)
                { ++cnt; ++idx; }
        }
        return cnt;
    }

    // Return the number of dynamic array fields in the given object,
    // using the given field separator character.
    // Returns zero if object was empty or null.
    public static int dcount(String obj, String str)
    {
      int cnt = 0;
      if (obj != null && obj.length() > 0)
        cnt = count(obj,str) + 1;
      return cnt;
    }

    // Delete the indicated dynamic array field from the given object.
    // Returns a new string.
    public static String delete(String obj, int field)
    {
        // locate field start and end characters
        int[] fspec = scan(obj, AM, field);

        // delete the field
        String retval;
        // A non-positive or out-of-range field returns obj unchanged.
        if (fspec[0] > -1)
        {
            // The field's trailing AM is removed too. The last field has none, so the preceding AM
            // stays: deleting field 2 of a AM b leaves a AM.
            int end = fspec[1]+1;
            if (end > obj.length())
                end = obj.length();
            retval = obj.substring(0, fspec[0]) + obj.substring(end);
        }
        else
            retval = obj;

        return retval;
    }

    // Extract the indicated dynamic array field from the given object.
    // Returns a new string.
    public static String extract(String obj, int field)
    {
        return extract(obj, AM, field);
    }

    // Extract the indicated dynamic array value from the given object.
    // Returns a new string.
    public static String extract(String obj, int field, int value)
    {
        String fldval = extract(obj, field);
        return extract(fldval, VM, value);
    }

    // Extract the indicated dynamic array sub-value from the given object.
    // Returns a new string.
    public static String extract(String obj, int field, int value, int subval)
    {
        String fldval = extract(obj, field, value);
        return extract(fldval, SVM, subval);
    }

    // Extract the indicated field according to the given field marker
    // string. Returns a new string.
    public static String extract(String obj, String mark, int field)
    {
        // locate field start and end characters
        String retval = "";
        int[] fspec = scan(obj, mark, field);

        // copy the field
        if (fspec[0] > -1)
            retval = obj.substring(fspec[0], fspec[1]);

        return retval;
    }

    // Return start and end position of given field.
    private static int[] scan(String obj, String mark, int field)
    {
        int start=0, cnt=0, end=-1;
        int offset[] = {-1, -1};

        if (field > 0)
        {
            int target = field - 1;
            while (cnt < target)
              if ((start = obj.indexOf(mark, start)) != -1)
                { start++; cnt++; }
              else
                break;
            if (cnt == target)
            {
                if ((end = obj.indexOf(mark, start)) == -1)
                    end = obj.length();
                offset[0] = start;
                offset[1] = end;
            }
        }
        return offset;
    }

    /**
     * The delimiter is matched literally, not as a regex, and trailing empty parts are kept:
     * "a,,b," gives a, "", b, "". At least one element is always returned.
     */
    public static String[] split(String str, String delim)
    {
      int start = 0, end = 0;
      List<String> list = new ArrayList<String>();
      while ((start = str.indexOf(delim, start)) != -1) {
        list.add(str.substring(end, start));
        start += delim.length();
        end = start;
      }
      list.add(str.substring(end, str.length()));
      return list.toArray(new String[list.size()]);
    }

    public static boolean isSystemDelimiter(String delim)
    {
        return MVConstants.isSystemDelimiter(delim);
    }

    public static int compareSystemDelimiter(String delim, String delim2) {
        return MVConstants.compareSystemDelimiter(delim, delim2);
    }

    public static int compareSystemDelimiter(char delim, char delim2) {
        return MVConstants.compareSystemDelimiter(delim, delim2);
    }

    // static initializer
    static
    {
        // configure string encoding
        ENCODING = System.getProperty(ENCODING_KEY, ISO_8859_1);
        m_isSBEncoding = (ENCODING.equalsIgnoreCase(ISO_8859_1));
    }

    public static boolean isSBEncoding() {
        return m_isSBEncoding;
    }

}
