/*
 * Checks PackageUtils's handle-based access to zip packets, where a stored entry is located by
 * offset and size and read straight from the file. It also covers ReadFileUtils.readFileFromPck,
 * which reads an entry's text through an open handle. makePacket writes a temporary zip with two
 * STORED entries and one DEFLATED entry. openPackage gives a nonzero handle, which must be
 * released with closePackage, and gives 0 when the file cannot be opened as a packet.
 */
package com.iflytek.elpmobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * The stored audio entry's content, compared byte for byte after reading at the reported
	 * offset.
	 */
	private static final byte[] MP3 = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/**
	 * Contains Chinese text, written as UTF-8, so the read-back must decode it.
	 */
	private static final String UNIT = "{\"words\":[{\"name\":\"你好\"}]}";

	/** a packet with two stored entries (one carrying an extra field) and a deflated one */
	private File makePacket() throws Exception {
		File f = mTmp.newFile("book.edp");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		addStored(zip, "u1.json", UNIT.getBytes("UTF-8"), null);
		// This entry's extra field lengthens its local header, so an offset that left it out would
		// point before the data.
		addStored(zip, "w101.mp3", MP3, new byte[] { (byte) 0xfe, (byte) 0xca, 2, 0, 7, 7 });
		ZipEntry deflated = new ZipEntry("packed.txt");
		deflated.setMethod(ZipEntry.DEFLATED);
		zip.putNextEntry(deflated);
		zip.write("packed".getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return f;
	}

	/**
	 * ZipOutputStream needs the size and CRC of a STORED entry set before putNextEntry; extra may
	 * be null for none.
	 */
	private static void addStored(ZipOutputStream zip, String name, byte[] data, byte[] extra)
			throws Exception {
		ZipEntry e = new ZipEntry(name);
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setCrc(crc.getValue());
		e.setExtra(extra);
		zip.putNextEntry(e);
		zip.write(data);
		zip.closeEntry();
	}

	@Test
	public void entriesAreFoundInPlace() throws Exception {
		File packet = makePacket();
		int h = PackageUtils.openPackage(packet.getPath());
		assertNotEquals(0, h);
		try {
			PackageUtils.FilePosition pos = PackageUtils.getFilePosition(h, "w101.mp3");
			assertEquals(MP3.length, pos.getSize());
			byte[] read = new byte[MP3.length];
			// Reading the raw file at pos's offset proves the offset points at the entry's data,
			// not its header.
			RandomAccessFile raf = new RandomAccessFile(packet, "r");
			raf.seek(pos.getOffset());
			raf.readFully(read);
			raf.close();
			assertArrayEquals(MP3, read);

			assertEquals(UNIT, ReadFileUtils.readFileFromPck(h, packet.getPath(), "u1.json").toString());
		} finally {
			// In finally, so the handle is closed even when an assertion fails.
			PackageUtils.closePackage(h);
		}
		// a closed handle reads nothing
		assertNull(ReadFileUtils.readFileFromPck(h, packet.getPath(), "u1.json"));
	}

	@Test
	public void missingEntriesAndPackets() throws Exception {
		File packet = makePacket();
		int h = PackageUtils.openPackage(packet.getPath());
		try {
			// A name that is absent from the packet gives null from both calls rather than an
			// error.
			assertNull(PackageUtils.getFilePosition(h, "w999.mp3"));
			assertNull(ReadFileUtils.readFileFromPck(h, packet.getPath(), "w999.json"));
			// a compressed entry cannot be read in place
			assertNull(PackageUtils.getFilePosition(h, "packed.txt"));
		} finally {
			PackageUtils.closePackage(h);
		}
		// A path that does not exist and a zero-length file both give 0.
		assertEquals(0, PackageUtils.openPackage(new File(mTmp.getRoot(), "none.edp").getPath()));
		assertEquals(0, PackageUtils.openPackage(mTmp.newFile("empty.edp").getPath()));
	}
}
