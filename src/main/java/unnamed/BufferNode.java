/*
 * Holds a name, value and char buffer with a fill length and read position, plus an optional
 * Reader and a next link so nodes can form a chain.
 */
package unnamed;

import java.io.Reader;

public final class BufferNode
{
    public String name;
    public String value;

    public char[] buffer;
    public char length;
    public char position;

    public Reader reader;
    public BufferNode next;
    
    public BufferNode(short bufferSize)
    {
        buffer = new char[bufferSize];
        length = (char)buffer.length;
    }

    public BufferNode(char[] buffer)
    {
        this.buffer = buffer;
        length = (char)this.buffer.length;
    }

    public BufferNode()
    {
    }
}
