package net.dalrezo.android.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public class PropertiesWriter
{
	public static void writeProperties(Properties properties, OutputStream stream) throws IOException
	{
		for (Map.Entry<Object, Object> entry : properties.entrySet())
		{
			writeEscaped(stream, (String) entry.getKey());
			stream.write('=');
			writeEscaped(stream, (String) entry.getValue());
			stream.write('\n');
		}
	}

	protected static void writeEscaped(OutputStream stream, String string) throws IOException
	{
		for (int i = 0; i < string.length(); i++)
		{
			char c = string.charAt(i);

			switch (c)
			{
				case '\t':
					stream.write('\\');
					stream.write('t');
					break;
				case '\n':
					stream.write('\\');
					stream.write('n');
					break;
				case '\r':
					stream.write('\\');
					stream.write('r');
					break;
				case ' ':
				case '=':
				case '#':
				case ':':
				case '!':
				case '\\':
					stream.write('\\');
					stream.write(c);
					break;
				default:
					// The range from space to '~' is printable ASCII; the space itself was already
					// escaped above.
					if (c >= ' ' && c <= '~')
					{
						// Directly write.
						stream.write(c);
					}
					else
					{
						stream.write('\\');
						stream.write('u');
						stream.write("0123456789abcdef".charAt((c & 0xF000) >> 12));
						stream.write("0123456789abcdef".charAt((c & 0x0F00) >> 8));
						stream.write("0123456789abcdef".charAt((c & 0x00F0) >> 4));
						stream.write("0123456789abcdef".charAt((c & 0x000F)));
					}
					break;
			}
		}
	}
}
