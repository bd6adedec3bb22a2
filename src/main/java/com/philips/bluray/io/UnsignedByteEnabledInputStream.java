package com.philips.bluray.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 부호없는 바이트가 가능한 입력 순번 버퍼 클래스
 *
 */

public final class UnsignedByteEnabledInputStream extends FilterInputStream
{
	/**
	 * 새로운 부호없는 바이트 질행 불룩 입력 순번 버퍼 클래스를 생성한다.
	 *
	 * @param in  입력 순번 버퍼 클래스
	 */
	public
	UnsignedByteEnabledInputStream(
		InputStream in
	)
	{
		// The stream is wrapped only when it is not already in memory or buffered, to avoid a
		// second buffer layer.
		super(
			(in instanceof ByteArrayInputStream) ||
			(in instanceof BufferedInputStream)
			? in
			: new BufferedInputStream(in)
		);
	}


	/**
	 * 입력 순번 버퍼의 다음 값을 부호없는 바이트 값으로부터 취득한다.
	 *
	 * @return  부호없는 바이트 값
	 *
	 * @exception  IOException 입출력에 실패했을 경우
	 */
	public short readUnsignedByte(
	)
	throws
		IOException
	{
		byte[] data = new byte[1];
		read(data);

		// 수치계산에 의한 자동가환 때문에 반드시 short형으로 한다.
		short return_value = (short)data[0];
		// Byte 0xFF reads as -1, and adding 256 gives 255, so the result is always 0..255.
		if(return_value < 0 ) { return_value += 256; }
		return return_value;
	}


	/**
	 * 입력 순번 버퍼의 다음 값을 부호없는 바이트 값으로부터 취득한다.
	 *
	 * @param num  읽출 바이트수
	 *
	 * @return  부호없는 바이트 값
	 *
	 * @exception  IOException 입출력에 실패한 경우
	 */
	private long readUnsignedBytes(
		 int  num
	)
	throws
		IOException
	{
		byte[] data = new byte[num];
		read(data);

		long return_value = 0;

		// Big-endian: {0x01,0x02,0x03,0x04} gives 0x01020304. The mask keeps sign bits from
		// spreading, and the long keeps 4-byte values above 0x7FFFFFFF positive.
		for (int i = 0; i < data.length; i++) {
			return_value |=
				((long)data[i] & (long)0xff) <<
				((data.length - 1 - i) * 8);
		}

		return return_value;
	}


	/**
	 * 입력 순번 버퍼의 다음 값을 부호없는 2바이트중 값으로부터 취득한다.
	 *
	 * @return  부호없는 2바이트중 값
	 *
	 * @exception  IOException 입출력에 실패한 경우
	 */
	public int readUnsignedInt16(
	)
	throws
		IOException
	{
		byte[] data = new byte[2];
		read(data);

		return
			(((int)data[0] & 0xFF) << 8) |
			((int)data[1] & 0xFF);
	}


	/**
	 * 입력 순번 버퍼의 다음 값을 부호없는 4바이트중 값으로부터 취득한다.
	 *
	 * @return  부호없는 4바이트중 값
	 *
	 * @exception  IOException 입출력에 실패한 경우
	 */
	public long readUnsignedInt32(
	)
	throws
		IOException
	{
		return readUnsignedBytes(4);
	}


	/**
	 * 입력 순번 버퍼의 값을 버퍼가 가득 찰 때까지 읽는다.
	 *
	 * @param b  읽을 버퍼
	 *
	 * @return  읽바이트수
	 *
	 * @exception  IOException 입출력에 에러가 되었을 경우 또는 스트림이 끝났을 경우
	 */
	public int read(
		byte[] b
	)
	throws
		IOException
	{
		// A single read may return fewer bytes, so this loops until the array is full. End of
		// stream before that throws IOException, so callers get either b.length bytes or an
		// exception.
		for (int i = b.length, t; i > 0; i -= t) {
			t = super.read(b, b.length - i, i);
			if (t == -1) {
				throw new IOException();
			}
		}

		return b.length;
	}


	/**
	 * 입력 버퍼의 다음 값을 부호인 4바이트중 값으로부터 취득 한다.
	 *
	 * @return  부호인 4바이트중 값
	 *
	 * @exception  IOException 입출력에 실패한 경우
	 */
	public int readSignedInt32(
	)
	throws
		IOException
	{
		byte[] data = new byte[4];
		read(data);

		int return_value = 0;
		for(int i = 0 ; i < 4 ; i++) {
			// Same big-endian layout as above, but kept as an int, so a set top bit gives a
			// negative value.
			return_value |= ((int)data[i] & 0xff) << ((3 - i) * 8);
		}

		return return_value;
	}
}
