package app.common.strings.core.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NameCapitalizerTest {
	@Test
	public void wordsSplitOnWhiteSpaceUnlessDelimitersAreGiven() {
		assertEquals("John Smith\tJr", NameCapitalizer.capitalize("john smith\tjr"));
		assertEquals("Mary-Jane O'neil", NameCapitalizer.capitalizeDelimited("mary-jane o'neil", '-', ' '));
		assertEquals("Mary-jane o'neil", NameCapitalizer.capitalizeDelimited("mary-jane o'neil", '*'));
	}

	@Test
	public void noDelimitersOrNoInputReturnTheInputUnchanged() {
		assertEquals("john smith", NameCapitalizer.capitalizeDelimited("john smith", new char[0]));
		assertEquals("", NameCapitalizer.capitalize(""));
		assertNull(NameCapitalizer.capitalize(null));
	}
}
