/*
 * Inserts or replaces an item in a dynamic array string at a field, value and sub-value position,
 * where the levels are split by attribute, value and sub-value marks. Each public overload passes
 * its missing positions as zero to insertCore. insertCore walks down one level for each nonzero
 * position, using MVIndex, MVScan and findLast to find boundaries. Where a position doesn't exist
 * yet, it pads the stored string with marks.
 */
package com.bramemex.mvapi.utility;

public class MVDynArray {

  private final static char AM = MVString.AM.charAt(0);
  private final static char VM = MVString.VM.charAt(0);
  private final static char SVM = MVString.SVM.charAt(0);

  private String m_array;
  /**
   * MVIndex reads this count and uses it up while skipping elements; whatever is left is the
   * number of marks insertCore must pad.
   */
  private int m_cnt;

  public MVDynArray(String str) {
    m_array = str;
  }

  public MVDynArray() {
    m_array = "";
  }

  public void setArray(String str) {
    m_array = str;
  }

  public String insert(int field, int value, int subvalue, String item) {
    return insertCore(field, value, subvalue, item, false);
  }

  public String insert(int field, int value, String item) {
    return insertCore(field, value, 0, item, false);
  }

  public String insert(int field, String item) {
    return insertCore(field, 0, 0, item, false);
  }

  public String replace(int field, int value, int subvalue, String item) {
    return insertCore(field, value, subvalue, item, true);
  }

  public String replace(int field, int value, String item) {
    return insertCore(field, value, 0, item, true);
  }

  public String replace(int field, String item) {
    return insertCore(field, 0, 0, item, true);
  }

  /**
   * Returns the result with the item, but m_array keeps only the padding marks.
   */
  private String insertCore(int field, int value, int subvalue, String item, boolean replace) {

    int insertPos;
    int fieldCnt;
    char delim = AM;
    int[] fields = {field, value, subvalue};
    int arrayCnt;
    String newStr = "";
    String newItem;
    boolean marksInc = false;

    insertPos = 0;
    arrayCnt = m_array.length();

    for (int i = 0; i < 3; i++) {
      fieldCnt = fields[i];
      // A zero position ends the walk, unless an insert has already padded attribute marks; then
      // it steps down to the value mark, and the final check uses that mark.
      if (fieldCnt == 0) {
        if (replace)
          break;
        if ((!marksInc) || (i != 1))
          break;
        delim = lowerDelimiter(delim);
      }
      if (fieldCnt > 0) {
        m_cnt = fieldCnt;
        insertPos = MVIndex(insertPos, delim);
        if (m_cnt != 0) {
          newItem = "";
          for (int j = 0; j < m_cnt; j++)
            newItem += delim;
          // With two positions still missing, two copies of delim go in at insertPos, and
          // insertPos and arrayCnt both move past them.
          newStr = m_array.substring(0, insertPos) + newItem + m_array.substring(insertPos);
          arrayCnt += m_cnt;
          m_array = newStr;
          insertPos += m_cnt;
          if (delim == AM)
            marksInc = true;
        }
      } else
        if (fieldCnt < 0) {
          // A negative position appends. It finds where the last element at this level ends and
          // adds one mark there, if that end lies past prevPos.
          int prevPos = insertPos;
          int scanPos = insertPos - 1;
          int lastStart;
          // find the start of the last element at this level
          do {
            lastStart = scanPos + 1;
            scanPos = MVScan(lastStart, delim);
          } while ((scanPos != -1) && (MVString.compareSystemDelimiter(m_array.charAt(scanPos), delim) != 1));
          insertPos = lastStart;
          while (insertPos < arrayCnt)
            if (MVString.compareSystemDelimiter(m_array.charAt(insertPos), delim) == -1)
              insertPos++;
            else
              break;

          if (insertPos > prevPos) {
            newStr = m_array.substring(0, insertPos) + delim + m_array.substring(insertPos);
            arrayCnt += 1;
            m_array = newStr;
            insertPos++;
          }
        }
      if (i + 1 >= 3)
        continue;
      if (fields[(i + 1)] == 0)
        continue;
      delim = lowerDelimiter(delim);
    }

    newStr = m_array.substring(0, insertPos) + item;

    // Replacing skips to the end of the current element so that the old text is dropped. If no
    // boundary follows (-1), nothing after the item is kept.
    if (replace)
      insertPos = MVScan(insertPos, delim);
    if ((insertPos != -1) && (insertPos < m_array.length())) {
      // When the item is inserted in front of existing content, the mark keeps that content as the
      // next element.
      if (MVString.compareSystemDelimiter(m_array.charAt(insertPos), delim) == -1)
        newStr = new StringBuilder().append(newStr).append(delim).toString();
      newStr = newStr + m_array.substring(insertPos);
    }
    return newStr;
  }

  /**
   * Returns the end of the last element at this level. A start at or past the end of the string
   * comes back unchanged.
   */
  private int findLast(int insertPos, char delim) {
    int arrayCnt = m_array.length();
    if (insertPos >= arrayCnt)
      return insertPos;
    int lastStart;
    do {
      lastStart = insertPos + 1;
      insertPos = MVScan(lastStart, delim);
    } while ((insertPos != -1) && (MVString.compareSystemDelimiter(m_array.charAt(insertPos), delim) != 1));
    insertPos = lastStart;
    while ((insertPos < arrayCnt) && MVString.compareSystemDelimiter(m_array.charAt(insertPos), delim) == -1)
      insertPos++;
    return insertPos;
  }

  private int MVScan(int insertPos, char searchChar) {
    int arrayCnt = m_array.length();
    while (insertPos < arrayCnt) {
      if (MVString.compareSystemDelimiter(m_array.charAt(insertPos), searchChar) == -1) {
        insertPos++;
        continue;
      }
      break;
    }
    if (insertPos == arrayCnt)
      insertPos = -1;

    return insertPos;
  }

  /**
   * m_cnt must be set before the call. If the string ends first, or a character compares as 1, it
   * returns early with m_cnt above zero.
   */
  public int MVIndex(int insertPos, char delim) {
    int newPos = insertPos;
    if (m_cnt > 0) {
      insertPos--;
      do {
        insertPos++;
        if (--m_cnt <= 0)
          continue;
        int scanPos = MVScan(insertPos, delim);
        if (scanPos == -1) {
          return findLast(insertPos, delim);
        }
        insertPos = scanPos;
        if (MVString.compareSystemDelimiter(m_array.charAt(insertPos), delim) == 1) {
          return insertPos;
        }
      } while ((m_cnt > 0) && (insertPos != -1));

      newPos = insertPos;
    } else
      if (m_cnt < 0) {
        newPos = findLast(newPos, delim);
      }
    return newPos;
  }

  /**
   * SVM is the lowest level, so it maps to itself.
   */
  private char lowerDelimiter(char delim) {
    char newDelim = delim;
    if (delim == AM)
      newDelim = VM;
    else
      if (delim == VM)
        newDelim = SVM;
    return newDelim;
  }
}
