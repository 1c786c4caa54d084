/*
 * Static helpers shared by the UI classes: clamping, UTF-8 URL encoding, CRC32 checksums of text
 * or bytes, hex conversion, reading a whole stream, binding views that finish an activity with a
 * result code, and showing dialogs that ignore outside touches. One BitmapFactory.Options object
 * with scaling turned off is returned to every caller.
 */
package net.dalrezo.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.zip.CRC32;

public class Utils
{
	private static Random random = new Random();
	/**
	 * getDecodeOptions returns this same object each time, so a change made by one caller is seen
	 * by all.
	 */
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	static
	{
		try
		{
			// Decode bitmaps without density scaling.
			decodeOptions.inScaled = false;
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	public static BitmapFactory.Options getDecodeOptions()
	{
		return decodeOptions;
	}

	public static int clampInt(int value, int min, int max)
	{
		// min is tested first, so when min is greater than max, a low value gives min: clampInt(5,
		// 10, 0) returns 10.
		if (value < min)
		{
			return min;
		}
		else if (value > max)
		{
			return max;
		}

		return value;
	}

	public static float clampFloat(float value, float min, float max)
	{
		if (value < min)
		{
			return min;
		}
		else if (value > max)
		{
			return max;
		}

		return value;
	}

	/**
	 * URL Encoder that uses UTF-8 character set,
	 * and handles UnsupportedEncodingException.
	 * 
	 * @param text String to be encoded.
	 * @return Encoded string.
	 */
	public static String urlEncode(String text)
	{
		String encoded;

		try
		{
			// Spaces become '+' and other non-safe characters become %XX of their UTF-8 bytes; for
			// example, "a b" gives "a+b".
			encoded = URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			ex.printStackTrace();

			// This error must not be fired.
			encoded = URLEncoder.encode(text);
		}

		return encoded;
	}

	public static long crc32Text(String text)
	{
		CRC32 crc32 = new CRC32();

		try
		{
			// Hashing the UTF-8 bytes keeps the checksum the same whatever the default charset is.
			// A CRC32 value lies between 0 and 2^32 - 1, so -1 cannot be confused with a real
			// checksum.
			crc32.update(text.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException ex)
		{
			ex.printStackTrace();

			// Report the failure as -1.
			return -1;
		}

		return crc32.getValue();
	}

	public static long crc32Bytes(byte[] bytes)
	{
		CRC32 crc32 = new CRC32();
		crc32.update(bytes);
		return crc32.getValue();
	}

	public static void bindResultButton(final Activity activity, final int buttonId, final int resultCode)
	{
		View button = activity.findViewById(buttonId);

		// An id with no matching view is ignored.
		if (button != null)
		{
			Utils.bindResultView(activity, button, resultCode);
		}
	}

	public static void bindResultView(final Activity activity, View view, final int resultCode)
	{
		view.setOnClickListener(new FinishOnClickListener(activity, resultCode));
	}

	public static byte[] readAll(InputStream source) throws IOException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] chunk = new byte[256];

		int count;
		// Reads 256-byte chunks until read returns -1 and appends the count actually read each
		// time.
		while ((count = source.read(chunk)) >= 0)
		{
			output.write(chunk, 0, count);
		}

		source.close();

		return output.toByteArray();
	}

	public static String toHex(byte[] bytes)
	{
		StringBuilder output = new StringBuilder();

		for (byte b : bytes)
		{
			// The mask drops the sign bits of the shift; for example, the byte -1 (0xFF) gives
			// "ff".
			output.append("0123456789abcdef".charAt((b >> 4) & 0x0F));
			output.append("0123456789abcdef".charAt(b & 0x0F));
		}

		return output.toString();
	}

	private static int hexDigitValue(char hex) throws NumberFormatException
	{
		if (hex >= '0' && hex <= '9')
		{
			return hex - '0';
		}
		else if (hex >= 'a' && hex <= 'f')
		{
			return hex - 'a' + 10;
		}
		else if (hex >= 'A' && hex <= 'F')
		{
			return hex - 'A' + 10;
		}

		throw new NumberFormatException();
	}

	/**
	 * 
	 * @param hex The string containing hex representations.
	 * @return Loaded bytes.
	 */
	public static byte[] fromHex(String hex) throws NumberFormatException
	{
		int length = hex.length();

		// An odd length such as "abc" is rejected before any byte is built.
		if ((length & 0x01) != 0)
		{
			throw new NumberFormatException();
		}

		int byteLength = length >> 1;
		byte[] data = new byte[byteLength];

		for (int i = 0; i < byteLength; i++)
		{
			// The high digit times 16 is ORed with the low digit; for example, "7f" gives 127,
			// while "ff" gives 255 and is cast to -1. Any other character throws
			// NumberFormatException through hexDigitValue.
			data[i] = (byte) (Utils.hexDigitValue(hex.charAt((i * 2) + 0)) * 16 | Utils.hexDigitValue(hex.charAt((i * 2) + 1)));
		}

		return data;
	}

	/**
	 * Shows the dialog so that touches outside of it don't cancel it.
	 * 
	 * @param dialog Dialog to be shown.
	 */
	public static void showDialog(Dialog dialog)
	{
		// Set before show, so the setting is in place from the first touch.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
