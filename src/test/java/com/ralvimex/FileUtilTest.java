/*
 * Checks FileUtil's stream helpers on 10000 random bytes, with a context and sometimes a default
 * folder set first. A path under the default folder is written into the app's own files and read
 * back through openFileInput; other paths are written with their missing parent folders created. A
 * one-element size array receives the byte count. Passing false in the one-element boolean array
 * leaves no file behind and stops the count after one buffer.
 */
package com.ralvimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Robolectric's application context; its files folder serves as the default folder.
	 */
	Context context = RuntimeEnvironment.getApplication();
	// Longer than FileUtil's 4096-byte buffer.
	byte[] content = new byte[10000];

	@Test
	public void streamsAreWrittenIntoTheAppsFilesOrToAPathAndInvalidOnesDeleted() throws Exception {
		// A fixed seed makes the content repeatable, and each test uses its own seed.
		new Random(1).nextBytes(content);
		FileUtil.setContext(context);
		// Ends in a slash because the tests append bare file names to this string.
		String defaultFolder = context.getFilesDir().getPath() + "/";
		FileUtil.setDefaultFolder(defaultFolder);

		int[] size = new int[1];
		FileUtil.writeFileFromInputStream(defaultFolder + "inside.bin", new ByteArrayInputStream(content), size, new boolean[] { true });
		assertEquals(content.length, size[0]);
		try (FileInputStream inside = context.openFileInput("inside.bin")) {
			assertArrayEquals(content, inside.readAllBytes());
		}

		// Folders a and b do not exist yet, so the write has to create them.
		File outside = new File(folder.getRoot(), "a/b/outside.bin");
		FileUtil.writeFileFromInputStream(outside.getPath(), new ByteArrayInputStream(content));
		assertArrayEquals(content, Files.readAllBytes(outside.toPath()));

		size[0] = 0;
		FileUtil.writeFileFromInputStream(defaultFolder + "invalid.bin", new ByteArrayInputStream(content), size, new boolean[] { false });
		// Counting stops after one buffer: 4096 of the 10000 bytes, and no file is left.
		assertEquals(4096, size[0]);
		assertFalse(new File(defaultFolder, "invalid.bin").exists());
	}

	@Test
	public void withoutADefaultFolderStreamsGoToThePathAndWithoutAContextNowhere() throws Exception {
		new Random(3).nextBytes(content);
		FileUtil.setContext(context);
		// With an empty default folder the full path is written directly.
		FileUtil.setDefaultFolder("");
		File path = new File(folder.getRoot(), "c/path.bin");
		FileUtil.writeFileFromInputStream(path.getPath(), new ByteArrayInputStream(content));
		assertArrayEquals(content, Files.readAllBytes(path.toPath()));

		// With a null context nothing is written, and no exception reaches the test.
		FileUtil.setContext(null);
		FileUtil.writeFileFromInputStream(new File(folder.getRoot(), "none.bin").getPath(), new ByteArrayInputStream(content));
		assertFalse(new File(folder.getRoot(), "none.bin").exists());
	}

	@Test
	public void streamsAreReadWholeAndFilesCopied() throws Exception {
		new Random(2).nextBytes(content);
		int[] size = new int[1];
		// The size array receives the full 10000 bytes.
		assertArrayEquals(content, FileUtil.readByteArrayFromInputStream(new ByteArrayInputStream(content), size));
		assertEquals(content.length, size[0]);

		File source = folder.newFile();
		File copy = folder.newFile();
		Files.write(source.toPath(), content);
		try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(copy)) {
			// Copies between streams the caller opened; the try closes both before the copy is
			// read back.
			FileUtil.copyFileThroughStream(in, out);
		}
		assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
	}
}
