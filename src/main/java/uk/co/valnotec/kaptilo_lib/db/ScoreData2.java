/*
 * Holds one score for a Level2 and converts blocks, outOf and time to and from a 12-byte
 * big-endian blob of two ints and a float, and to and from text such as "12.50 (3/5)".
 */
package uk.co.valnotec.kaptilo_lib.db;

import java.nio.ByteBuffer;

public class ScoreData2
{
	public int totalScore;
	public int blocks;
	public int outOf;
	public float time;
	public String displayText;
	public String player;
	public Level2 level;

	public byte[] toBlob()
	{
		ByteBuffer buffer = ByteBuffer.allocate(12);
		buffer.putInt(blocks);
		buffer.putInt(outOf);
		buffer.putFloat(time);
		return buffer.array();
	}

	/**
	 * Reads the fields in the order toBlob writes them; an array shorter than 12 bytes throws a
	 * BufferUnderflowException.
	 */
	public void fromBlob(byte[] data)
	{
		ByteBuffer buffer = ByteBuffer.wrap(data);
		blocks = buffer.getInt();
		outOf = buffer.getInt();
		time = buffer.getFloat();
	}

	public String getDisplayText()
	{
		return String.format("%.2f", time) + " (" + blocks + "/" + outOf +
		 ")";
	}

	public void fromDisplayText(String text)
	{
		//Some locales format the time with , instead of .
		text = text.replace(",", ".");
		int firstSpace = text.indexOf(" ");
		time = Float.parseFloat(text.substring(0, firstSpace));
		int firstBracket = text.indexOf("(");
		int slash = text.indexOf("/");
		blocks = Integer.parseInt(text.substring(firstBracket + 1, slash));
		int secondBracket = text.indexOf(")");
		outOf = Integer.parseInt(text.substring(slash + 1, secondBracket));
	}
}
