// Stand-in for ExoPlayer 1.x's MediaPresentationDescriptionParser: parses a DASH manifest (MPD)
// into its periods, adaptation sets, representations (BaseURL files or SegmentList segments, with
// URLs resolved against the BaseURLs and the manifest's URL) and ContentProtection elements.
// SegmentTemplate is not expanded: such representations have no segment URLs.
package com.google.android.exoplayer.dash.mpd;

import android.util.Base64;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.drm.DrmInitData;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class MediaPresentationDescriptionParser {

  private static final Pattern DURATION = Pattern.compile(
      "P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?");

  /**
   * @param connectionUrl the URL the manifest was read from, against which relative URLs resolve
   */
  public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream)
      throws IOException {
    Element mpd;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      mpd = factory.newDocumentBuilder().parse(inputStream).getDocumentElement();
    } catch (ParserConfigurationException | SAXException e) {
      // ExoPlayer's parser reports malformed XML as a ParserException, a subclass of IOException;
      // this stub wraps the error in a plain IOException instead.
      throw new IOException("Invalid MPD: " + e.getMessage(), e);
    }
    if (!"MPD".equals(mpd.getLocalName())) {
      throw new IOException("Not an MPD: " + mpd.getLocalName());
    }
    String mpdBase = baseUrl(mpd, connectionUrl);
    List<Period> periods = new ArrayList<>();
    long nextStartMs = 0;
    for (Element period : children(mpd, "Period")) {
      long startMs = parseDurationMs(period.getAttribute("start"), nextStartMs);
      long durationMs = parseDurationMs(period.getAttribute("duration"), -1);
      nextStartMs = durationMs == -1 ? -1 : startMs + durationMs;
      periods.add(new Period(period.getAttribute("id"), startMs,
          parseAdaptationSets(period, baseUrl(period, mpdBase))));
    }
    if (periods.isEmpty()) {
      throw new IOException("MPD without Period");
    }
    long durationMs = parseDurationMs(mpd.getAttribute("mediaPresentationDuration"), nextStartMs);
    return new MediaPresentationDescription(durationMs, periods);
  }

  private static List<AdaptationSet> parseAdaptationSets(Element period, String periodBase) {
    List<AdaptationSet> sets = new ArrayList<>();
    for (Element set : children(period, "AdaptationSet")) {
      String setBase = baseUrl(set, periodBase);
      int type = type(set.getAttribute("contentType"), set.getAttribute("mimeType"));
      List<ContentProtection> protections = parseContentProtections(set);
      List<Representation> representations = new ArrayList<>();
      for (Element rep : children(set, "Representation")) {
        String mimeType = attribute(rep, set, "mimeType");
        if (type == AdaptationSet.TYPE_UNKNOWN) {
          type = type("", mimeType);
        }
        protections.addAll(parseContentProtections(rep));
        Format format = new Format(rep.getAttribute("id"), mimeType,
            parseInt(attribute(rep, set, "width")), parseInt(attribute(rep, set, "height")),
            parseInt(rep.getAttribute("bandwidth")), emptyToNull(attribute(rep, set, "lang")));
        String repBase = baseUrl(rep, setBase);
        Element segmentList = child(rep, "SegmentList");
        // Only the representation and its adaptation set are searched here, whereas ExoPlayer's
        // parser also inherits a SegmentList given on the Period.
        segmentList = segmentList != null ? segmentList : child(set, "SegmentList");
        if (segmentList != null) {
          List<String> urls = new ArrayList<>();
          Element init = child(segmentList, "Initialization");
          if (init != null && !init.getAttribute("sourceURL").isEmpty()) {
            urls.add(resolve(repBase, init.getAttribute("sourceURL")));
          }
          // The range attribute of Initialization and the mediaRange of each SegmentURL are
          // dropped, so byte-range segments become bare URLs; ExoPlayer keeps them as ranged URIs.
          for (Element segment : children(segmentList, "SegmentURL")) {
            urls.add(resolve(repBase, segment.getAttribute("media")));
          }
          representations.add(new Representation.MultiSegmentRepresentation(format, urls));
        } else if (child(rep, "SegmentTemplate") != null || child(set, "SegmentTemplate") != null) {
          representations.add(
              new Representation.MultiSegmentRepresentation(format, new ArrayList<String>()));
        } else {
          // Unlike ExoPlayer's SingleSegmentRepresentation, this keeps no SegmentBase index or
          // initialization range, only the file's URL.
          representations.add(new Representation.SingleSegmentRepresentation(format, repBase));
        }
      }
      sets.add(new AdaptationSet(type, representations, protections));
    }
    return sets;
  }

  private static List<ContentProtection> parseContentProtections(Element parent) {
    List<ContentProtection> protections = new ArrayList<>();
    for (Element protection : children(parent, "ContentProtection")) {
      String scheme = protection.getAttribute("schemeIdUri");
      UUID uuid = null;
      if (scheme.toLowerCase().startsWith("urn:uuid:")) {
        uuid = UUID.fromString(scheme.substring("urn:uuid:".length()));
      }
      Element pssh = child(protection, "pssh");
      DrmInitData.SchemeInitData data = pssh == null ? null : new DrmInitData.SchemeInitData(
          "video/mp4", Base64.decode(pssh.getTextContent().trim(), Base64.DEFAULT));
      protections.add(new ContentProtection(scheme, uuid, data));
    }
    return protections;
  }

  private static int type(String contentType, String mimeType) {
    String kind = !contentType.isEmpty() ? contentType : mimeType.split("/")[0];
    switch (kind) {
      case "video":
        return AdaptationSet.TYPE_VIDEO;
      case "audio":
        return AdaptationSet.TYPE_AUDIO;
      case "text":
        return AdaptationSet.TYPE_TEXT;
      default:
        return mimeType.startsWith("application/ttml") ? AdaptationSet.TYPE_TEXT
            : AdaptationSet.TYPE_UNKNOWN;
    }
  }

  /** An ISO 8601 duration (PnDTnHnMn.nS) in ms, or fallback if there is none. */
  private static long parseDurationMs(String value, long fallback) {
    Matcher m = DURATION.matcher(value);
    if (value.isEmpty() || !m.matches()) {
      return fallback;
    }
    double seconds = (m.group(4) == null ? 0 : Double.parseDouble(m.group(4)))
        + 60 * (m.group(3) == null ? 0 : Long.parseLong(m.group(3)))
        + 3600 * (m.group(2) == null ? 0 : Long.parseLong(m.group(2)))
        + 86400 * (m.group(1) == null ? 0 : Long.parseLong(m.group(1)));
    return Math.round(seconds * 1000);
  }

  private static String baseUrl(Element element, String parentBase) {
    Element base = child(element, "BaseURL");
    return base == null ? parentBase : resolve(parentBase, base.getTextContent().trim());
  }

  private static String resolve(String base, String reference) {
    return base == null || base.isEmpty() ? reference : URI.create(base).resolve(reference).toString();
  }

  /** The element's attribute, else the one of its adaptation set. */
  private static String attribute(Element element, Element set, String name) {
    String value = element.getAttribute(name);
    return value.isEmpty() ? set.getAttribute(name) : value;
  }

  private static int parseInt(String value) {
    return value.isEmpty() ? -1 : Integer.parseInt(value);
  }

  private static String emptyToNull(String value) {
    return value.isEmpty() ? null : value;
  }

  private static Element child(Element parent, String localName) {
    List<Element> found = children(parent, localName);
    return found.isEmpty() ? null : found.get(0);
  }

  private static List<Element> children(Element parent, String localName) {
    List<Element> found = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && localName.equals(node.getLocalName())) {
        found.add((Element) node);
      }
    }
    return found;
  }
}
