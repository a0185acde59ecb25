/*
 * Encodes and decodes one message frame: a 33-byte big-endian header (length, operCode, compress,
 * version, a 16-byte seqNum, errCode) followed by length body bytes. Received data goes through
 * the ByteBuffer or byte[] constructor. Outgoing frames are built with the field constructors and
 * serialized by getBytes or getByteBuffer. length must equal the body size for serialization to
 * fit, and the field constructors and setBody keep that true.
 */
package com.utils.services;

import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SocketData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The -1 defaults mark fields that are not yet set, as after the no-argument constructor.
	 */
	private int length = -1;
	private int operCode = -1;
	private byte compress = -1;
	private int version = -1;

	private byte seqNum[] = null;
	private int errCode = -1;
	private byte[] body = null;

	/**
	 * 4 + 4 + 1 + 4 + 16 + 4 = 33 bytes, matching the running offsets noted beside each read
	 * below.
	 */
	public static final int HEAD_LENGHT = 33;

	public SocketData() {

	}

	public SocketData(ByteBuffer wrap) throws Exception {

		// The size check uses limit, while the reads start at the current position, so the buffer
		// is expected to be positioned at the start of the frame.
		int size = wrap.limit();
		if (size < HEAD_LENGHT) {
			throw new Exception("error in Constructor method of SocketData(byte[] bytes) that the parameter bytes length less than " + HEAD_LENGHT);
		}
		length = wrap.getInt();	// 4	1
		operCode = wrap.getInt(); // 8	2
		compress = wrap.get();	// 9	3
		version = wrap.getInt(); // 13	4

		seqNum = new byte[16];
		wrap.get(seqNum);	// 29	5

		errCode = wrap.getInt(); // 33	6

		// A positive length with only a header present leaves body null. When a body is present, a
		// length of 10 needs at least 10 remaining bytes, or an exception is thrown. Any extra
		// trailing bytes are left unread.
		if (length > 0 && size > HEAD_LENGHT) {
			if (length > wrap.remaining()) {
				throw new Exception("error in Constructor method of SocketData(ByteBuffer wrap) that the body length " + length + " exceeds the remaining " + wrap.remaining());
			}
			body = new byte[length];
			wrap.get(body);
		}
	}

	/**
	 * Decodes the same way as the ByteBuffer constructor, starting at index 0 of the array.
	 */
	public SocketData(byte[] bytes) throws Exception {
		if (bytes.length < HEAD_LENGHT) {
			throw new Exception("error in Constructor method of SocketData(byte[] bytes) that the parameter bytes length less than " + HEAD_LENGHT);
		}
		ByteBuffer wrap = ByteBuffer.wrap(bytes);

		length = wrap.getInt();	// 4	1
		operCode = wrap.getInt(); // 8	2
		compress = wrap.get();	// 9	3
		version = wrap.getInt(); // 13	4

		seqNum = new byte[16];
		wrap.get(seqNum);	// 29	5

		errCode = wrap.getInt(); // 33	6

		if (length > 0 && bytes.length > HEAD_LENGHT) {
			if (length > wrap.remaining()) {
				throw new Exception("error in Constructor method of SocketData(byte[] bytes) that the body length " + length + " exceeds the remaining " + wrap.remaining());
			}
			body = new byte[length];
			wrap.get(body);
		}
	}

	public SocketData(byte[] body, int operCode, byte compress, int version, byte seqNum[], int errCode) {

		if (body != null) {
			// length is taken from the body, so getBytes allocates exactly HEAD_LENGHT plus the
			// body size. A null body gives a 33-byte header-only frame.
			this.length = body.length;
		} else {
			this.length = 0;
		}
		this.operCode = operCode;
		this.compress = compress;
		this.version = version;

		// A missing sequence number is built from the current time as MMddHHmmss (10 bytes) plus
		// StringUtils.getSeqNum(). The header reserves exactly 16 bytes, so a shorter seqNum
		// shifts errCode and the body, and a longer one overflows the buffer in getBytes.
		if (seqNum == null) {
			DateUtils dateformat = new DateUtils();
			String date = dateformat.getString("MMddHHmmss") + StringUtils.getSeqNum();
			seqNum = date.getBytes();
		}

		this.seqNum = seqNum;
		this.errCode = errCode;
		this.body = body;
	}

	public SocketData(byte[] body, int operCode, byte compress, int version, int errCode) {
		this(body, operCode, compress, version, null, errCode);
	}

	public ByteBuffer getByteBuffer() {

		// Allocates from length, so length must match the body. Calling setLength without setBody
		// can make put(body) overflow or leave trailing zero bytes.
		ByteBuffer ret = ByteBuffer.allocate(HEAD_LENGHT + length);
		ret.putInt(length).putInt(operCode).put(compress).putInt(version).put(seqNum).putInt(errCode);
		if (body != null) {
			ret.put(body);
		}
		((Buffer) ret).flip();
		// Returned flipped, so position is 0 and limit is the frame size, ready for reading or a
		// channel write.
		return ret;
	}

	public byte[] getBytes() {
		ByteBuffer ret = ByteBuffer.allocate(HEAD_LENGHT + length);
		ret.putInt(length).putInt(operCode).put(compress).putInt(version).put(seqNum).putInt(errCode);
		if (body != null) {
			ret.put(body);
		}
		((Buffer) ret).flip();
		// array() returns the whole backing array, which holds exactly HEAD_LENGHT plus length
		// bytes, so the flip has no effect on this result. A 5-byte body, for example, gives 38
		// bytes.
		return ret.array();
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getOperCode() {
		return operCode;
	}

	public void setOperCode(int operCode) {
		this.operCode = operCode;
	}

	public byte getCompress() {
		return compress;
	}

	public void setCompress(byte compress) {
		this.compress = compress;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public byte[] getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(byte[] seqNum) {
		this.seqNum = seqNum;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
		// Keeps length in step with body so the serializers allocate the right size; a null body
		// resets it to 0.
		length = body == null ? 0 : body.length;
	}

	@Override
	public String toString() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("[").append("lenght").append(":").append(length).append("]");
		// operCode is printed in hex, so 4097 appears as 1001.
		buffer.append("[").append("operCode").append(":").append(Integer.toHexString(operCode)).append("]");
		buffer.append("[").append("compress").append(":").append(compress).append("]");
		buffer.append("[").append("version").append(":").append(version).append("]");
		buffer.append("[").append("seqNum").append(":").append(seqNum == null ? "null" : new String(seqNum)).append("]");
		buffer.append("[").append("errCode").append(":").append(errCode).append("]");
		try {
			// body is decoded as UTF-8, while seqNum above uses the platform default charset.
			buffer.append("[").append("body").append(":").append(body == null ? "null" : new String(body, "utf-8")).append("]");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			buffer.append("[").append("body").append(":").append("wrong to utf string").append("]");
		}
		return buffer.toString();
	}
}
