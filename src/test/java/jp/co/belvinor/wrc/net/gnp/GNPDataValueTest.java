package jp.co.belvinor.wrc.net.gnp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class GNPDataValueTest {

	/** A string value that the client writes is read back by the client's own reader. */
	@Test
	public void stringWrittenIsReadBack() throws Exception {
		String text = "Pump 1 \u904b\u8ee2";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[16]); // the sub-header that the trailer offsets count from
		GNPDataValue written = new GNPDataValue(text);
		written.writeTo(out);
		// The value must take exactly getByteSize bytes after the 16-byte prefix; the reader then
		// starts at offset 16.
		assertEquals(16 + written.getByteSize(), bytes.size());

		GNPDataValue read = new GNPDataValue(bytes.toByteArray(), 16);
		assertEquals(text, read.getValue());
	}
}
