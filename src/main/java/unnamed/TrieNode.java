/*
 * Stores a key as a char array whose first element acts as a count, with left and right links and
 * text and value strings. startsWith needs equal first elements and compares positions 1 up to
 * that count minus one; matches needs identical arrays; getSuffix skips that count of chars after
 * the first, or only the first when it is zero.
 */
package unnamed;

public final class TrieNode
{
  public String text;
  public String value;   
  
  public char[] chars;
  public char firstChar;
  
  public TrieNode left, right;
  
  public final String getRemainder()
  {
    return new String(chars, 1, chars.length - 1);
  }
  
  public final String getSuffix()
  {
  	// Example: chars {2, 'a', 'b', 'c'} give offset 3 and length 4 - 2 - 1 = 1, so the suffix is
  	// "c".
  	if (chars[0] != '\0')
  		return new String
        (chars, chars[0] + 1, chars.length - chars[0] - 1);
  	else {
      return new String(chars, 1, chars.length - 1);
    }
  }
  
  public final boolean startsWith(char[] key)
  {
      if (chars[0] != key[0]){
          return false;
      }
      else
      {
        char len = chars[0];
        for (char i = 1; i < len; ++i)
        {
          if (chars[i] != key[i]){
          	return false;
        	}
        }
        return true;
      }
  }
  
  public final boolean matches(char[] key)
  {
      char len;

      if ((len = (char)chars.length) != key.length){
          return false;
      }
      else
      {
        for (char i = 0; i < len; ++i)
        {
          if (chars[i] != key[i]){
          	return false;
        	}
        }
        return true;
      }
  }
}
