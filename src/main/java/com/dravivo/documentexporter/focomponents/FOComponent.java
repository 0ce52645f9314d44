package com.dravivo.documentexporter.focomponents;

import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Contains helper methods for Document representation
 */
public class FOComponent {
    protected FOBasedDocument foBasedDocument;
    private DocumentTemplateRepresentator documentTemplateRepresentator;

    public FOComponent (FOBasedDocument foBasedDocument) {
        this.foBasedDocument = foBasedDocument;
        // Fetched once here; if the document's template representator is replaced later, this
        // component keeps the one it got at construction.
        this.documentTemplateRepresentator = this.foBasedDocument.getDocumentTemplateRepresentator();
    }

    /**
     * Convert a style string to a css style string that is acceptable by the fo renderer.
     *
     * @param customCSS the style string to convert
     * @param WidgetName the widget's name, used in error messages
     * @return the converted css style string
     */
    protected String rewriteCSSAttribute(final String customCSS, final String WidgetName) {
        String style = null;
        // Null or empty input returns null, and addCSSStyleToFOElement treats null as "no style".
        if((customCSS==null) || "".equals(customCSS)) {
            return null;
        } else {
            // Values are lower-cased as well as property names. For PDF, the branch below restores
            // the capitals of four font names.
            style = customCSS.toLowerCase(Locale.ENGLISH); //Styles should be in lower case, but isn't always
        }
        // Validate if it is a style string, since rewriteCSSAttribute is also called with different styles than
        // expected. Validating with a RegEx is simpler than checking on specific CSS cases
        Pattern pattern = Pattern.compile("(.{3,}:.+;?)+");
        Matcher matcher = pattern.matcher(style);
        if (!matcher.find()) {
            // Given styleString isn't a valid style string
            throw new DravivoRuntimeException("The given CSS string for widget " + WidgetName +  " is not valid. The string that fails validation: " + style);
        }
        // Only PDF output gets its font names rewritten. Other doc types get the lower-cased
        // string as it is.
        if(foBasedDocument.getDocType().equals(DocumentGenerator.DocType.PDF)) {
            Matcher m;
            StringBuffer sb;
            String fontFamilyString;

            sb = new StringBuffer();
            // Group 1 is the value after the colon, up to the next semicolon.
            m = Pattern.compile("font-family[ ]*:[ ]*([.[^;]]+)").matcher(style);
            // A match with any other font name calls no appendReplacement, so it is copied
            // unchanged by the next replacement or by appendTail. A rewritten match loses the
            // spaces around its colon, e.g. "font-family : arial" becomes "font-family:Arial".
            while(m.find()) {
                fontFamilyString = m.group(1);
                if(fontFamilyString.equalsIgnoreCase("tahoma")) {
                    m.appendReplacement(sb,"font-family:tahoma");
                } else if(fontFamilyString.equalsIgnoreCase("arial")) {
                    m.appendReplacement(sb,"font-family:Arial");
                } else if(fontFamilyString.equalsIgnoreCase("times")) {
                    m.appendReplacement(sb,"font-family:Times");
                } else if(fontFamilyString.equalsIgnoreCase("courier")) {
                    m.appendReplacement(sb,"font-family:Courier");
                } else if(fontFamilyString.equalsIgnoreCase("helvetica")) {
                    m.appendReplacement(sb,"font-family:Helvetica");
                }
            }
            m.appendTail(sb);
            style = sb.toString();
        }

        return style;
    }
    /**
     * add css style to an FO element
     * @param FOelement the element to add the style to
     * @param WidgetName widget's name
     */
    protected void addCSSStyleToFOElement(final Element FOelement, final String customStyle, final String WidgetName) {
        String tempName, tempValue;
        int firstIndex=0;
        if ((customStyle == null) || "".equals(customStyle)) {
            return;
        }
        // Splits on every semicolon, so a value that contains a semicolon is cut in two. Only the
        // first colon separates name from value, e.g. "color: red" gives name "color" and value
        // "red".
        String[] rules = customStyle.split(";");
        for (String rule : rules) {
            int plusIndex = 0;
            //Ignore empty rules
            if(rule.trim().equals("")) {
                continue;
            }
            //If a rule is not empty it will be expected to have a colon and one character afterwards.
            firstIndex = rule.indexOf(":");
            plusIndex = firstIndex + 1;
            // A rule needs a colon with at least one character after it. "color:" throws, while
            // "color: " passes with an empty value after trimming.
            if(firstIndex < 0 || plusIndex +1 > rule.length()) {
                throw new DravivoRuntimeException("Failed to parse css string '" + customStyle + "' for widget " + WidgetName);
            }
            tempName = rule.substring(0, firstIndex).trim();
            tempValue = rule.substring(plusIndex, rule.length()).trim();
            // Rules are applied in order, so a later rule for the same attribute overwrites an
            // earlier one.
            convertToFOAttributes(FOelement, tempName, tempValue, WidgetName);
        }
    }

    /**
     * Convert a style attribute to the corresponding fo attribute
     */
    private void convertToFOAttributes(final Element foElement, final String name, final String value, String WidgetName) {
        String foName = name;
        String foValue = value;
        // Mapping is top to before, bottom to after and middle to center. Any other value becomes
        // auto and also sets relative-align to baseline.
        if(foName.equals("vertical-align")) {
            foName = "display-align"; //display align classic class == vertical-align in html

            if(foValue.equals("top")) {
                foValue = "before";
            } else if(foValue.equals("bottom")) {
                foValue = "after";
            } else if(foValue.equals("middle")) {
                foValue = "center";
            } else {
                //Other values than top, bottom and middle fall back to auto, aligned on the baseline.
                foValue = "auto";
                foElement.setAttribute("relative-align", "baseline");
            }
        }

        // setAttribute throws DOMException for a name that is not a valid XML name, e.g. one
        // containing a space. It is rethrown with the widget name.
        try {
            foElement.setAttribute(foName, foValue);
        } catch (DOMException e) {
            throw new DravivoRuntimeException("Error during parsing custom style '" + name + "' with value '" + value + "'" +
                       " for widget "  + WidgetName, e);
        }
    }

    /**
     * @return the documentTemplateRepresentator
     */
    protected DocumentTemplateRepresentator getDocumentTemplateRepresentator() {
        return documentTemplateRepresentator;
    }
}
