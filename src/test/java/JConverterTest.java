/*
 * Tests the converter window end to end by starting it through its main method, finding its frame,
 * menus, text fields and progress bar by walking the component tree, and clicking menu items on
 * the event dispatch thread. Each conversion picks a file in the chooser dialog, then polls until
 * the result dialog shows and until no JConverter$PerformFile thread is alive, and only then reads
 * the written file. All windows are disposed after each test. The Exit test runs the program in a
 * child JVM, so ending that program does not end the test run.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the JConverter window as a user does: it needs a display (Xvfb where there is none).
 */
class JConverterTest {

	/**
	 * Upper bound for each poll and for waiting on the child JVM; with 20 ms sleeps that allows
	 * about 750 probes.
	 */
	private static final long TIMEOUT_MS=15000;

	@TempDir
	Path dir;

	private JConverter frame;

	@BeforeEach
	void start() {
		// Frame.getFrames also returns frames disposed by earlier tests; the isDisplayable check
		// skips those and keeps the live one.
		JConverter.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if (f instanceof JConverter && f.isDisplayable()) frame=(JConverter) f;
	}

	@AfterEach
	void disposeWindows() throws Exception {
		// Running this on the event thread and waiting for it means dialogs left open by a test
		// are gone before the next test searches Window.getWindows.
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	@Test
	void startShowsTitleMenusAndDefaults() {
		assertEquals("Converter of files into the Java array format (Example: byte newArray[]={...})",
		             frame.getTitle());
		assertEquals(2, frame.getJMenuBar().getMenuCount());
		assertMenu(0, "File", "Convert File", "Exit");
		assertMenu(1, "Help", "Visit web site", "About");
		// Fields are indexed in component tree order: index 0 holds the array name and index 1
		// holds the bytes per line.
		assertEquals("newArray", field(0).getText());
		assertEquals("20", field(1).getText());
	}

	@Test
	void convertFileWritesTheArrayBesideTheFile() throws Exception {
		byte[] data=new byte[25];
		byte[] head={0, 5, 127, (byte) 0x80, (byte) 0xFF, 100};
		System.arraycopy(head, 0, data, 0, head.length);
		// The six chosen bytes are followed by 19 bytes counting from 30 to 48.
		for (int i=head.length;i<data.length;i++) data[i]=(byte) (30+i-head.length);

		// Bytes print as signed values, so 0x80 gives -128 and 0xFF gives -1. At 10 per line, 25
		// bytes give lines of 10, 10 and 5; only the last line has no trailing comma, and lines
		// end in CRLF.
		assertEquals("  byte demo[]={\r\n"
		             +"    0,5,127,-128,-1,100,30,31,32,33,\r\n"
		             +"    34,35,36,37,38,39,40,41,42,43,\r\n"
		             +"    44,45,46,47,48\r\n"
		             +"  };", convert(data, "demo", "10"));

		JProgressBar progressBar=find(frame.getContentPane(), JProgressBar.class).get(0);
		// At the end the bar's value equals the byte count, 25.
		assertEquals(25, progressBar.getValue());
		assertEquals("100%", progressBar.getString());
		assertTrue(item("Convert File").isEnabled());
	}

	@Test
	void bytesPerLineIsClampedOrDefaultedAndWrittenBack() throws Exception {
		// Each pair is the typed value and the value expected afterwards: 5 is raised to 10, 5000
		// is lowered to 1000, and an empty field becomes 20.
		String[][] cases={{"5", "10"}, {"5000", "1000"}, {"", "20"}};
		for (String[] c : cases) {
			int used=Integer.parseInt(c[1]);
			// 2*used+1 zero bytes fill two full lines and leave one byte. With 10 per line, 21
			// bytes give the header, two lines of 10, a line "    0" and the closing brace, which
			// makes 5 lines.
			String[] lines=convert(new byte[2*used+1], "a", c[0]).split("\r\n");
			assertEquals(c[1], field(1).getText(), "field after '"+c[0]+"'");
			assertEquals(5, lines.length);
			assertEquals(used, lines[1].split(",").length, "first line for '"+c[0]+"'");
			assertEquals(used, lines[2].split(",").length, "second line for '"+c[0]+"'");
			assertEquals("    0", lines[3]);
		}
	}

	@Test
	void cancelInTheChooserWritesNothing() throws Exception {
		Path file=Files.write(dir.resolve("data.bin"), new byte[] {1, 2, 3});
		choose(file.toFile(), false);
		// The conversion thread can still be alive after a cancel, so the test waits for it before
		// checking that no file was written.
		awaitConversionEnd();
		assertFalse(Files.exists(dir.resolve("data.bin.j")));
		assertTrue(item("Convert File").isEnabled());
	}

	@Test
	void missingFileShowsAnErrorWritesNothingAndReenablesConvert() throws Exception {
		choose(dir.resolve("missing.bin").toFile(), true);
		JDialog dialog=awaitDialog(JOptionPane.class);
		assertEquals("Conversion Failed", dialog.getTitle());
		SwingUtilities.invokeAndWait(dialog::dispose);
		awaitConversionEnd();
		assertFalse(Files.exists(dir.resolve("missing.bin.j")));
		assertTrue(item("Convert File").isEnabled());
	}

	@Test
	void visitWebSiteShowsTheAddressInATextField() throws Exception {
		click("Visit web site");
		JDialog dialog=awaitDialog(JOptionPane.class);
		Object message=find(dialog, JOptionPane.class).get(0).getMessage();
		assertEquals("Please visit web site!", dialog.getTitle());
		assertEquals("http://tools-page.example/converter", ((JTextField) message).getText());
	}

	@Test
	void aboutShowsNameAndVersion() throws Exception {
		click("About");
		JDialog dialog=awaitDialog(JOptionPane.class);
		assertEquals("About", dialog.getTitle());
		assertEquals("Converter of files into the Java array format v1.08",
		             find(dialog, JOptionPane.class).get(0).getMessage());
	}

	@Test
	void exitEndsTheProgramWithStatusZero() throws Exception {
		// The child runs with the same java binary and class path, and inheritIO passes its output
		// through.
		Process child=new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
		                                 "-cp", System.getProperty("java.class.path"),
		                                 ExitRun.class.getName()).inheritIO().start();
		try {
			assertTrue(child.waitFor(TIMEOUT_MS, TimeUnit.MILLISECONDS), "the program did not end");
			assertEquals(0, child.exitValue());
		} finally {
			// Kills a child that hung so it cannot outlive the test. It has no effect if the child
			// has already ended.
			child.destroyForcibly();
		}
	}

	/** Run in a child JVM by the Exit test: starts the program and picks File > Exit. */
	static class ExitRun {
		public static void main(final String[] args) {
			JConverterTest test=new JConverterTest();
			test.start();
			// The click is queued on the child's event thread; the child's exit status then comes
			// from the program's own exit path.
			test.click("Exit");
		}
	}

	/** Converts a file holding data with the given fields and returns the written .j file. */
	private String convert(byte[] data, String name, String perLine) throws Exception {
		// A unique temp name keeps repeated calls within one test from overwriting each other's
		// files.
		Path file=Files.write(Files.createTempFile(dir, "data", ".bin"), data);
		// The fields are set before the chooser opens, so the conversion reads the new values.
		SwingUtilities.invokeAndWait(() -> { field(0).setText(name); field(1).setText(perLine); });
		choose(file.toFile(), true);
		JDialog dialog=awaitDialog(JOptionPane.class);
		assertEquals("The file "+file+" successfully converted.",
		             find(dialog, JOptionPane.class).get(0).getMessage());
		SwingUtilities.invokeAndWait(dialog::dispose);
		awaitConversionEnd();
		// ISO-8859-1 maps each byte to one char, so the comparison is byte for byte.
		return new String(Files.readAllBytes(Path.of(file+".j")), StandardCharsets.ISO_8859_1);
	}

	/** Picks File > Convert File, selects the file in the chooser, then approves or cancels. */
	private void choose(File file, boolean approve) throws Exception {
		click("Convert File");
		JFileChooser chooser=find(awaitDialog(JFileChooser.class), JFileChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			if (approve) chooser.approveSelection(); else chooser.cancelSelection();
		});
	}

	private void click(String text) {
		// invokeLater is used because a modal dialog opened by doClick does not return until it is
		// closed, so invokeAndWait would block the test.
		SwingUtilities.invokeLater(() -> item(text).doClick());
	}

	private void assertMenu(int index, String text, String... items) {
		JMenu menu=frame.getJMenuBar().getMenu(index);
		assertEquals(text, menu.getText());
		String[] found=new String[menu.getItemCount()];
		for (int i=0;i<found.length;i++) found[i]=menu.getItem(i).getText();
		assertArrayEquals(items, found);
	}

	private JMenuItem item(String text) {
		for (JMenuItem item : find(frame.getJMenuBar(), JMenuItem.class))
			if (item.getText().equals(text)) return item;
		throw new AssertionError("no menu item "+text);
	}

	private JTextField field(int index) {
		return find(frame.getContentPane(), JTextField.class).get(index);
	}

	/** Waits for a shown dialog that holds a component of the given type. */
	private static JDialog awaitDialog(Class<? extends Component> type) throws Exception {
		return poll(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, type).isEmpty()) return (JDialog) w;
			return null;
		});
	}

	/** Waits until no conversion thread is alive. */
	private static void awaitConversionEnd() throws Exception {
		poll(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getName().equals("JConverter$PerformFile") && t.isAlive()) return null;
			return true;
		});
	}

	private static <T> T poll(Callable<T> probe) throws Exception {
		long end=System.currentTimeMillis()+TIMEOUT_MS;
		while (System.currentTimeMillis()<end) {
			T found=probe.call();
			if (found!=null) return found;
			Thread.sleep(20);
		}
		// fail always throws, so this line never returns; its generic type only lets the method
		// compile.
		return fail("timed out");
	}

	/** All components of the given type inside a container, menus included, in order. */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found=new ArrayList<>();
		// A JMenu keeps its items in its popup rather than as children, so getMenuComponents is
		// needed to reach them.
		Component[] children=container instanceof JMenu ? ((JMenu) container).getMenuComponents()
		                                                 : container.getComponents();
		for (Component c : children) {
			if (type.isInstance(c)) found.add(type.cast(c));
			// Depth-first order makes list indices follow the order of components in the layout.
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}
}
