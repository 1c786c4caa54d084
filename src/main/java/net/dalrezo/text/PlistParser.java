/*
 * Wraps dd-plist. parse reads the stream once through PropertyListParser, and toJava then walks
 * the resulting tree recursively, converting containers element by element and leaves by their
 * type. The stream is closed even when parsing throws, so a parser instance can be used only once.
 */
package net.dalrezo.text;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

/**
 * Reads a property list (XML, binary or ASCII; parsed by dd-plist) into plain Java values:
 * arrays become List, dictionaries Map, strings String, integers Long and reals Double.
 * Booleans, data and dates stay as dd-plist converts them (Boolean, byte[], Date).
 */
public class PlistParser {
	private final InputStream in;

	public PlistParser(InputStream in) {
		this.in = in;
	}

	/**
	 * Parses the whole stream and closes it. Throws on malformed input.
	 */
	public Object parse() throws Exception {
		try {
			return toJava(PropertyListParser.parse(in));
		}
		finally {
			// Closing here means the caller's stream cannot be read again after parse.
			in.close();
		}
	}

	private static Object toJava(NSObject object) {
		if (object instanceof NSArray) {
			NSObject[] array = ((NSArray)object).getArray();
			// Sized to the array so the list never grows, and element order is kept.
			List list = new ArrayList(array.length);
			for (NSObject element : array)
				list.add(toJava(element));
			return list;
		}
		if (object instanceof NSDictionary) {
			// HashMap does not keep the dictionary's key order.
			Map map = new HashMap();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary)object).entrySet())
				map.put(entry.getKey(), toJava(entry.getValue()));
			return map;
		}
		if (object instanceof NSString)
			return ((NSString)object).getContent();
		if (object instanceof NSNumber) {
			NSNumber number = (NSNumber)object;
			if (number.isInteger())
				return Long.valueOf(number.longValue());
			if (number.isReal())
				return Double.valueOf(number.doubleValue());
		}
		// Anything else ends here, including an NSNumber that is neither integer nor real, such as
		// a boolean.
		return object.toJavaObject();
	}
}
