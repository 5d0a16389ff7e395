/*
 * Runs FilterTest's main with standard output captured and expects exactly two lines, each "true".
 * The previous stream is restored even if main throws.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FilterTestTest {

	@Test
	public void printsWhetherPathsMatchPatterns() {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			FilterTest.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// Carriage returns are dropped so the check holds with either line separator.
		assertEquals("true\ntrue\n", printed.toString().replace("\r", ""));
	}
}
