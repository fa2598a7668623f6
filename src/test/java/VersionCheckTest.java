/*
 * Checks the version helpers of RebackupFromDeviceVersion against fixed pairs, and checks that
 * test.main prints true.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.utility.RebackupFromDeviceVersion;
import com.utility.test;

public class VersionCheckTest {

	@Test
	public void testProgramPrintsTrue() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a main that throws cannot
		// leave later tests writing into the buffer.
		System.setOut(new PrintStream(printed));
		try {
			test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("true", printed.toString().trim());
	}

	@Test
	public void versionCompare() {
		assertEquals(0, RebackupFromDeviceVersion.VersionCompare("2.5.2.13", "2.5.2.13"));
		assertEquals(1, RebackupFromDeviceVersion.VersionCompare("2.5.2.13", "2.5.2.9"));
		assertEquals(2, RebackupFromDeviceVersion.VersionCompare("2.5.2.13", "2.5.10.1"));
		assertEquals(0, RebackupFromDeviceVersion.VersionCompare("2.5.2.0", "2.5.2"));
		assertEquals(2, RebackupFromDeviceVersion.VersionCompare("2.5.2.13", "2.6"));
		assertEquals(-1, RebackupFromDeviceVersion.VersionCompare("2.5.2.13", "2.05.2.13"));
	}

	@Test
	public void installedVersionLatestOnlyWhenNewer() {
		// True only when the second version is strictly above the first.
		assertTrue(RebackupFromDeviceVersion.isInstalledversionLatest("2.5.2.13", "2.5.2.14"));
		assertFalse(RebackupFromDeviceVersion.isInstalledversionLatest("2.5.2.13", "2.5.2.13"));
		assertFalse(RebackupFromDeviceVersion.isInstalledversionLatest("2.5.2.13", "2.5.1.20"));
		assertFalse(RebackupFromDeviceVersion.isInstalledversionLatest("2.5.2.13", "2.05.2.13"));
	}
}
