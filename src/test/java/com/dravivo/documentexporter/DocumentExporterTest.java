/*
 * Tests the document exporter from end to end. Each test starts the test app with the launcher and
 * registers two microflows that return fixed objects. It then exports one of the app's templates
 * into a file document and parses the bytes as PDF, XHTML, RTF or a zip of XML. Helpers build
 * widget arguments from object ids, run exportToIDravivoObject, read back the file's content and
 * query the XHTML with XPath. One test wires the generator by hand to check when templates get
 * indexed; another runs two exports at once to check that each keeps its own page settings.
 */
package com.dravivo.documentexporter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivo.core.component.ICore;
import com.dravivo.core.component.MxRuntime;
import com.dravivo.core.event.EventConstants;
import com.dravivo.documentexporter.DocumentGenerator.DocType;
import com.dravivo.launcher.Launcher;
import com.dravivo.logging.LogManager;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Each test starts the exporter on the test app as the launcher does and exports one of its templates.
 */
class DocumentExporterTest
{
	/**
	 * The test app's folder; expected image data URIs are read from files here too.
	 */
	private static final File APP = new File("src/test/resources/app");

	private MxRuntime runtime;
	private ICore core;
	private IContext context;

	@BeforeEach
	void start() throws Exception {
		// Launcher.start returns the running runtime, and use takes its main component's core and
		// a new system context for all later calls.
		use(Launcher.start(APP));
		// Test.LinesOf returns the objects with ids 22 and 20, in that order, and Test.FirstLine
		// returns object 21.
		runtime.registerMicroflow("Test.LinesOf", (context, parameters) -> core.retrieveIdList(context,
				List.of(core.createDravivoIdentifier(22), core.createDravivoIdentifier(20))));
		runtime.registerMicroflow("Test.FirstLine", (context, parameters) -> core.retrieveId(context, core.createDravivoIdentifier(21)));
	}

	/**
	 * Points every later helper at the given runtime; the indexing test calls it with a runtime it
	 * built itself.
	 */
	private void use(MxRuntime runtime) {
		this.runtime = runtime;
		this.core = runtime.getMainComponent().core();
		this.context = core.createSystemContext();
	}

	private IDravivoObject object(long id) throws Exception {
		return core.retrieveId(context, core.createDravivoIdentifier(id));
	}

	/** Arguments as pairs of a widget name and the object ids it gets. */
	private Map<String, List<IDravivoObject>> arguments(Object... namesAndIds) throws Exception {
		Map<String, List<IDravivoObject>> arguments = new HashMap<>();
		// Reads the varargs two at a time: a name, then a long[] of ids. An odd count fails with
		// ArrayIndexOutOfBoundsException, and any other array type fails the cast. For example,
		// ("order", new long[] { 10 }) gives order -> [object 10], and no arguments give an empty
		// map.
		for (int i = 0; i < namesAndIds.length; i += 2) {
			List<IDravivoObject> objects = new ArrayList<>();
			for (long id : (long[]) namesAndIds[i + 1])
				objects.add(object(id));
			arguments.put((String) namesAndIds[i], objects);
		}
		return arguments;
	}

	private byte[] export(String template, DocType type, String language, Map<String, List<IDravivoObject>> arguments, Double topMargin) throws Exception {
		// Writes into file document 90 unless a test needs a different file.
		return export(90, template, type, language, arguments, topMargin);
	}

	private byte[] export(long fileId, String template, DocType type, String language, Map<String, List<IDravivoObject>> arguments, Double topMargin) throws Exception {
		IDravivoObject file = object(fileId);
		// Only the top margin can be set from here and the other three are passed as null; the
		// Layout expectations show those sides keeping the template's margins.
		DocumentGenerator.getInstance().exportToIDravivoObject(context, "Test." + template, type, arguments, file, core.getLanguage(language),
				topMargin, null, null, null);
		// Reads the file's content back after the export, so the bytes checked are the ones stored
		// in the file document.
		return core.getFileDocumentContent(context, file).readAllBytes();
	}

	private String html(String template, long order) throws Exception {
		// Exports the template as HTML in the default language, with the order of the given id as
		// the argument named order.
		return new String(export(template, DocType.HTML, null, arguments("order", new long[] { order }), null), StandardCharsets.UTF_8);
	}

	/** The trimmed text of each node the XPath selects in the XHTML, read without namespaces. */
	private static List<String> texts(String html, String xpath) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off loading of the external DTD that the XHTML declares, so parsing does not fetch
		// it.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
		// The factory is not namespace aware, so XPaths use plain names such as //td.
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++)
			texts.add(nodes.item(i).getTextContent().trim());
		return texts;
	}

	private static String dataUri(String image) throws Exception {
		// Builds the expected img src: the PNG file's bytes as a base64 data URI.
		return "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(new File(APP, image).toPath()));
	}

	@Test
	void startIndexesTheTemplatesOnTheModelLoadedEventOnly() throws Exception {
		MxRuntime runtime = new MxRuntime(APP);
		DocumentGenerator generator = new DocumentGenerator();
		generator.setLogManager(new LogManager());
		generator.setMxRuntime(runtime);
		// The generator is initialized before the model is loaded, and no model-loaded event has
		// been delivered yet.
		generator.initialize();
		runtime.loadModel();
		use(runtime);

		// An event on any other topic leaves the templates unindexed, so the export below fails
		// with a NullPointerException.
		generator.handleEvent(new Event("com/dravivo/events/other", Collections.<String, Object>emptyMap()));
		assertThrows(NullPointerException.class, () -> html("Labels", 10));
		// The model-loaded topic indexes the templates, and after it the same export succeeds.
		generator.handleEvent(new Event(EventConstants.ModelLoadedTopic(), Collections.<String, Object>emptyMap()));
		assertTrue(html("Labels", 10).contains("Order overview"));
	}

	@Test
	void generateDocumentActionFillsTheFileWithTheTemplateInItsLanguageAndMargins() throws Exception {
		IDravivoObject file = object(91);
		// Test.PrintOrder takes the order and the file, and returns the same file object it was
		// given.
		assertSame(file, core.execute(context, "Test.PrintOrder", object(10), file));

		assertEquals("91.html", file.getValue(context, "Name"));
		String html = new String(core.getFileDocumentContent(context, file).readAllBytes(), StandardCharsets.UTF_8);
		// The German texts for the fixed label, the enum caption and the boolean show that the
		// action's language reached the generator.
		assertTrue(html.contains("Fester Text") && html.contains("Offen") && html.contains("Ja"), html);
		// A left margin of 2.0 and zero on the other sides come from the action's margins and
		// appear as the page's padding in inches.
		assertTrue(html.contains("padding:0.0in 0.0in 0.0in 2.0in"), html);
	}

	@Test
	void fileNameGetsTheExtensionOfTheDocTypeOnce() throws Exception {
		// Each expected name ends in the PDF extension exactly once, and Report.PDF keeps its
		// upper-case extension.
		for (long id : new long[] { 91, 92, 93 })
			DocumentGenerator.getInstance().exportToIDravivoObject(context, "Test.Labels", DocType.PDF, arguments(), object(id),
					core.getLanguage(null), null, null, null, null);
		assertEquals("91.pdf", object(91).getValue(context, "Name"));
		assertEquals("Report.PDF", object(92).getValue(context, "Name"));
		assertEquals("a.pdf", object(93).getValue(context, "Name"));
	}

	@Test
	void pdfShowsTheTemplateWithTheData() throws Exception {
		// PDFBox extracts the page text, and each expected string is a label or a value of order
		// 10; 1,234.50 shows the grouping and two decimals.
		try (PDDocument pdf = PDDocument.load(export("Labels", DocType.PDF, null, arguments("order", new long[] { 10 }), null))) {
			String text = new PDFTextStripper().getText(pdf);
			for (String expected : new String[] { "Order overview", "Static text", "1,234.50", "Ann", "Bold", "one" })
				assertTrue(text.contains(expected), expected + " in " + text);
		}
	}

	@Test
	void pdfsExportedAtOnceKeepTheResolutionOfTheirOwnTemplate() throws Exception {
		// Images sizes its images in pixels at 300 ppi; Layout, at the default 72, is rendered at the same time.
		Map<String, List<IDravivoObject>> arguments = arguments("order", new long[] { 10 });
		// The two exports use different templates, files and arguments, so each has its own
		// expected output.
		List<Callable<byte[]>> exports = List.of(() -> firstPage(export(91, "Images", DocType.PDF, null, arguments, null)),
				() -> firstPage(export(92, "Layout", DocType.PDF, null, arguments(), null)));
		List<byte[]> expected = new ArrayList<>();
		// The reference output comes from running each export alone before any threads run.
		for (Callable<byte[]> export : exports)
			expected.add(export.call());
		ExecutorService threads = Executors.newFixedThreadPool(2);
		try {
			for (int round = 0; round < 20; round++) {
				// A fresh barrier in each round releases both threads together so the exports
				// overlap, and the 20 rounds repeat that race.
				CyclicBarrier start = new CyclicBarrier(2);
				List<Future<byte[]>> pages = new ArrayList<>();
				for (Callable<byte[]> export : exports)
					pages.add(threads.submit(() -> {
						start.await();
						return export.call();
					}));
				for (int i = 0; i < pages.size(); i++)
					assertArrayEquals(expected.get(i), pages.get(i).get());
			}
		} finally {
			threads.shutdown();
		}
	}

	private static byte[] firstPage(byte[] pdf) throws Exception {
		try (PDDocument document = PDDocument.load(pdf)) {
			// Only the first page's content stream is compared, which holds the drawing operators
			// for its text and images.
			return document.getPage(0).getContents().readAllBytes();
		}
	}

	@Test
	void htmlIsXhtmlWithTheTemplateWithTheData() throws Exception {
		String html = html("Labels", 10);
		// Selects the non-empty nested divs that contain no table: the title and the static label,
		// in document order.
		assertEquals(List.of("Order overview", "Static text"), texts(html, "/html/body/div/div/div/div[not(.//table)][normalize-space()]"));
		// Index 6 is the customer name; the cells before it hold the other values of the order.
		assertEquals("Ann", texts(html, "//td").get(6));
		assertEquals(List.of(dataUri("dot.png")), texts(html, "//img/@src"));
	}

	@Test
	void wordProcessorFormatsHoldTheTextsAndData() throws Exception {
		for (DocType type : new DocType[] { DocType.RTF, DocType.DOC }) {
			// Both RTF and DOC output are checked as RTF text, decoded as ISO-8859-1 so each byte
			// becomes one character.
			String rtf = new String(export("Labels", type, null, arguments("order", new long[] { 10 }), null), StandardCharsets.ISO_8859_1);
			assertTrue(rtf.startsWith("{\\rtf") && rtf.contains("Order overview") && rtf.contains("Ann"), type.toString());
		}
		for (DocType type : new DocType[] { DocType.DOCX, DocType.ODT }) {
			Map<String, String> entries = new HashMap<>();
			// DOCX and ODT are zip archives, so every entry is read into a map by name and the
			// main XML part is then picked by format.
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(export("Labels", type, null, arguments("order", new long[] { 10 }), null)))) {
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
					entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
			}
			String document = entries.get(type == DocType.DOCX ? "word/document.xml" : "content.xml");
			// Non-empty paragraphs in order: the date in medium style, the number with two
			// decimals, the boolean and the enum as captions, then the rich text with a no-break
			// space and a bullet for its list item.
			assertEquals(List.of("Order overview", "Static text", "7", "Mar 5, 2024", "1,234.50", "Yes", "Open", "Ann", "Bold and italic\u00a0text", "\u2022", "one"),
					texts(document, "//*[name()='w:p' or name()='text:p'][normalize-space()]"));
		}
	}

	@Test
	void pageLayoutSplitsFirstAndMainPageWithHeaderFooterSizeAndPageNumbers() throws Exception {
		try (PDDocument pdf = PDDocument.load(export("Layout", DocType.PDF, null, arguments(), null))) {
			// Two pages: the first holds only First with no header or footer, and the second holds
			// the header, two labels and the page number out of the page count.
			assertEquals(2, pdf.getNumberOfPages());
			// 360 points is 5 inches at 72 points per inch.
			assertEquals(360, pdf.getPage(0).getMediaBox().getWidth(), 0.5);
			PDFTextStripper stripper = new PDFTextStripper();
			// Sorting by position reads the header, body and footer from top to bottom, whatever
			// order they were drawn in.
			stripper.setSortByPosition(true);
			stripper.setStartPage(1);
			stripper.setEndPage(1);
			assertEquals("First", stripper.getText(pdf).trim());
			stripper.setStartPage(2);
			stripper.setEndPage(2);
			assertEquals(List.of("HEADER", "Second", "Third", "2/2"), List.of(stripper.getText(pdf).trim().split("\\s+")));
		}
		// The ar_EG language makes the body right-to-left, and the 1.5 top margin replaces the
		// template's while the other sides keep theirs.
		String html = new String(export("Layout", DocType.HTML, "ar_EG", arguments(), 1.5), StandardCharsets.UTF_8);
		assertEquals(List.of("rtl"), texts(html, "/html/body/@dir"));
		assertTrue(html.contains("padding:1.5in 0.5in 0.6in 0.5in") && html.contains("font-family:courier"), html);
	}

	@Test
	void dataViewTakesItsArgumentBeforeMicroflowAndPathAndOneObjectOnly() throws Exception {
		String html = html("Table", 10);
		assertEquals(List.of("Ann", "Ink"), texts(html, "//tr[last()]/td"));

		// Arguments for customer and firstLine override the data view's own source; an empty list
		// leaves that data view without an object, so its cell is empty.
		Map<String, List<IDravivoObject>> bob = arguments("order", new long[] { 10 }, "customer", new long[] { 2 }, "firstLine", new long[0]);
		assertEquals(List.of("Bob", ""), texts(new String(export("Table", DocType.HTML, null, bob, null), StandardCharsets.UTF_8), "//tr[last()]/td"));

		// Two objects for one data view fail the export with a message that names the widget.
		DravivoRuntimeException twoOrders = assertThrows(DravivoRuntimeException.class,
				() -> export("Table", DocType.HTML, null, arguments("order", new long[] { 10, 11 }), null));
		assertEquals("Expected one object for dataview order", twoOrders.getMessage());
	}

	@Test
	void dataGridShowsRowsFromArgumentPathOrMicroflowStripedSortedAndFormatted() throws Exception {
		String html = new String(export("Grids", DocType.HTML, null, arguments("orders", new long[] { 10, 11 }, "order", new long[] { 10 }), null),
				StandardCharsets.UTF_8);
		// A header row, then one row per order; the Status cells hold an image rather than text,
		// and the next assertion checks that image.
		assertEquals(List.of("Number", "Status", "Tags", "Customer", "7", "", "red; blue", "Ann", "8", "", "", "Ann"),
				texts(html, "//table[.//td='Tags']//td"));
		assertEquals(List.of(dataUri("dot.png")), texts(html, "//table[.//td='Tags']//img/@src"));
		assertEquals(List.of("Product", "Pen", "Ink", "Cap"), texts(html, "//table[tbody/tr/td='Product']//td"));
		// Only the second row of the striped grid gets the even-row background.
		assertEquals(List.of("Ink"), texts(html, "//td[contains(@style, 'background-color:#eeeeee')]"));
		// The sort bar orders the same lines differently from the unsorted grid above.
		assertEquals(List.of("Sorted", "Pen", "Cap", "Ink"), texts(html, "//table[tbody/tr/td='Sorted']//td"));
		assertEquals(List.of("Tag", "red", "blue"), texts(html, "//table[tbody/tr/td='Tag']//td"));
		assertEquals(List.of("Line", "Cap", "Pen"), texts(html, "//table[tbody/tr/td='Line']//td"));
	}

	@Test
	void templateGridFillsRowsOfColumnsWithOddAndEvenTemplates() throws Exception {
		// Pen and Ink share one row of the template grid, and 2 follows in the next row.
		assertEquals(List.of("Pen", "Ink", "2"), texts(html("Grids", 10), "//tr[td='Pen' and td='Ink']/../tr/td"));
	}

	@Test
	void tableHasWeightsSpansStylesConditionalRowsAndNestedWidgets() throws Exception {
		String open = html("Table", 10);
		// Column weights come out as percentage widths on the col elements.
		assertEquals(List.of("width:25%;", "width:75%;"), texts(open, "//col/@style"));
		assertEquals(List.of("Spanned"), texts(open, "//td[@colspan='2' and contains(@style, 'vertical-align:bottom') and contains(@style, 'color:red')]"));
		// The conditional row is hidden for order 10 and shown for order 11.
		assertFalse(open.contains("Closed order"));
		assertTrue(html("Table", 11).contains("Closed order"));

		// Invalid custom CSS fails the whole export with a message that names the widget.
		DravivoRuntimeException invalid = assertThrows(DravivoRuntimeException.class, () -> html("Broken", 10));
		assertTrue(invalid.getMessage().startsWith("The given CSS string for widget badStyle is not valid"), invalid.getMessage());
	}

	@Test
	void labelsShowFormattedValuesEnumCaptionOrImageAndXhtml() throws Exception {
		String html = html("Labels", 10);
		List<String> cells = texts(html, "//td");
		assertEquals(List.of("7", "Mar 5, 2024", "1,234.50", "Yes", "Open", "", "Ann"), cells.subList(0, 7));
		// Rich text keeps its no-break space and turns its list item into a bullet.
		assertTrue(cells.get(7).matches("Bold and italic\u00a0text\\s*\u2022\\s*one"), cells.get(7));
		// The sixth cell is empty as text and holds the enum value's image instead.
		assertEquals(List.of(dataUri("dot.png")), texts(html, "(//td)[6]//img/@src"));
		assertEquals(List.of("Bold"), texts(html, "//span[@style='font-weight:bold;']"));

		// For order 11 the dynamic label note fails the export, and the message names it.
		DravivoRuntimeException invalid = assertThrows(DravivoRuntimeException.class, () -> html("Labels", 11));
		assertTrue(invalid.getMessage().contains("dynamic label 'note'"), invalid.getMessage());
	}

	@Test
	void imagesShowTheModelImageTheImageObjectOrTheDefault() throws Exception {
		// Every img attribute except alt, in order: the model image with only a width set, then
		// the image object with only a height set, so the size left unset keeps the aspect ratio.
		assertEquals(List.of(dataUri("dot.png"), "width:20px;", dataUri("dot.png"), "height:30px;"), texts(html("Images", 10), "//img/@*[name()!='alt']"));
		// For order 11 the second image shows default.png instead.
		assertEquals(dataUri("default.png"), texts(html("Images", 11), "//img/@src").get(1));
	}

	@Test
	void lineBreakKeepsAnEmptyLineAndPageBreakEndsThePage() throws Exception {
		String html = new String(export("Layout", DocType.HTML, null, arguments(), null), StandardCharsets.UTF_8);
		// The page break is an empty div that forces a page break after it.
		assertEquals(List.of(""), texts(html, "//div[@style='page-break-after:always;']"));
		// The line break is a div holding one newline, kept by pre-wrap.
		assertTrue(html.contains("Second</div><div style=\"white-space:pre-wrap;\">\n</div>"), html);
	}
}
