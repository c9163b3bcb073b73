/*
 * Holds the attributes of one tag in a flat String array with eight slots per attribute, the name
 * at offset 1 and the value at offset 3. setCount grows the array when needed and sets how many
 * entries are valid. Lookups scan the names in order, so the first matching name wins.
 */
package unnamed;

public final class XmlAttributes {
   public String[] attributes = new String[64];
   private char count;

   public final void setCount(char count) {
      // Example: the initial 64 slots fit 8 attributes, and a count of 10 allocates a new array of
      // 80.
      if (count > (char)(this.attributes.length >> 3)) {
         this.attributes = new String[count << 3];
      }

      this.count = count;
   }

   private String getKey(int index) {
      return index >= 0 && index < this.count ? this.attributes[(index << 3) + 1] : null;
   }

   public final int indexOfName(String name) {
      char total = this.count;

      for(char i = 0; i < total; ++i) {
         if (this.getKey(i).equals(name)) {
            return i;
         }
      }

      return -1;
   }

   public final String getValue(String name) {
      int index;
      return (index = this.indexOfName(name)) >= 0 ? this.attributes[(index << 3) + 3] : null;
   }
}
