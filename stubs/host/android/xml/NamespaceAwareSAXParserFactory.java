package host.android.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stands in for the Android platform's SAX parser factory on the JVM (Robolectric host). Android's
 * SAX parser processes namespaces by default, so handlers get the element's local name, which the
 * SDK parsers match on; the JDK's parser gives an empty local name unless namespace-aware. This
 * factory is the JDK's own, made namespace-aware; META-INF/services selects it.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

	private final SAXParserFactory base = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		base.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// Unlike the JDK factory, setValidating and setNamespaceAware here never reach base's
		// parsers.
		return base.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		base.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return base.getFeature(name);
	}
}
