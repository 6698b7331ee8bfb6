/*
 * Builds and parses the XML messages exchanged with devices, where each leaf element carries a
 * typed text value of the form TYPE,fields|value, such as S32,0,99|5, STR,5|hello or BOL|T. A
 * request starts from getDocument, gets its elements from slash paths through setXmlNodeValue and
 * setXmlNodeEmpty, and is then serialized by getXml and encoded as UTF-8 bytes. Most requests use
 * /Root/Second/Third, followed by an empty Err and often /Root/DevId. Responses enter through
 * parseInStreamToDoc and are read with XPath helpers such as getNode and getNodeList, and with
 * value splitters such as getResult, getStrValue and getS32Result, which take the part after the
 * bar. Paged lists carry Total, Offset and a row count in Ln, with rows in elements L0, L1 and so
 * on. All methods are static and share no state.
 */
package com.util;

import android.content.Context;
import android.text.TextUtils;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.struct.StructDeviceAction;
import com.struct.StructDocument;
import com.struct.StructFskWirelessDev;
import com.struct.StructMutilList;
import com.struct.StructMuxData;
import com.struct.StructMuxList;
import com.struct.StructSettingListString;
import com.struct.StructSettingWireless;
import com.struct.StructSettingWirelessAutoCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds only static methods and no fields. Every request builder creates a fresh Document per
 * call, and the parse methods only read the Document passed to them.
 */
public class XmlDevice {
    /**
     * Creates elementName with one text child holding elementValue and appends it as the last
     * child of eleParent, so repeated calls keep call order. Unlike setXmlNodeValue, it never
     * looks for an existing element, so adding the same name twice gives two siblings.
     */
    public static void AddElement(Document document, Element eleParent, String elementName,
            String elementValue) {
        Element eleEtcher = document.createElement(elementName);
        Node txtaa = document.createTextNode(elementValue);
        eleEtcher.appendChild(txtaa);
        eleParent.appendChild(eleEtcher);
    }

    /**
     * Returns the text after the single bar of a typed value, so S32,0,99|12 gives 12. Every other
     * shape gives an empty string instead of null: a null label, text with no bar, text with two
     * bars, and text ending in a bar such as STR,0|, since split drops the trailing empty piece.
     * Compare getStrValue, which returns null for the malformed cases.
     */
    public static String getStrResult(String strLabel) {
        String strLabelS32 = "";
        if (null != strLabel) {
            // The bar is escaped because split takes a regular expression, in which a bare | means
            // alternation of two empty patterns.
            String[] stringValue = strLabel.split("\\|");

            if (2 == stringValue.length) {
                strLabelS32 = stringValue[1];
            } else {
                strLabelS32 = "";
            }
        }
        return strLabelS32;
    }

    /**
     * Returns a new, empty DOM document with no root element. The first setXmlNodeValue or
     * setXmlNodeEmpty call on a path creates that root from the path's first name.
     */
    public static Document getDocument() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document document = db.newDocument();
        return document;
    }

    /**
     * Serializes the node in domSource to text without the XML declaration.
     * ByteArrayOutputStream.toString turns the transformer's bytes back into a String using the
     * platform default charset, and callers then re-encode that String as UTF-8. Any failure is
     * printed and the method returns null.
     */
    public static String getXml(DOMSource domSource) {
        String strXml = null;
        try {
            Properties outFormat = new Properties();
            // Omitting the declaration makes the output begin directly with the element tag, for
            // example <Root>...</Root>.
            outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperties(outFormat);
            ByteArrayOutputStream docStream = new ByteArrayOutputStream();
            StreamResult sr = new StreamResult(docStream);

            transformer.transform(domSource, sr);
            strXml = docStream.toString();
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strXml;
    }

    /**
     * Applies the same serialization as getXml to the document element and returns the text as
     * UTF-8 bytes. Returns null when the transform or the encoding fails.
     */
    public static byte[] documentToBytes(Document xmlDoc) {
        try {

            DOMSource domSource = new DOMSource(xmlDoc.getDocumentElement());
            Properties outFormat = new Properties();
            outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperties(outFormat);
            ByteArrayOutputStream docStream = new ByteArrayOutputStream();
            StreamResult sr = new StreamResult(docStream);

            transformer.transform(domSource, sr);
            String xmlStr = docStream.toString();
            // UTF8 is an accepted alias of the UTF-8 charset name.
            byte[] bystarray = xmlStr.toString().getBytes("UTF8");
            return bystarray;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the value of the first child of the first node that matches strPath, typically raw
     * typed text such as S32,0,99|3. Returns null when nothing matches, when the matched element
     * is empty, or when the expression is invalid. It also returns null when the first child is an
     * element, since an element's node value is null.
     */
    public static String getXmlNodeValue(Document document, String strPath) {
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();
        // Callers pass paths that already start with a slash, so this prefix turns
        // /Root/Pat/InfoPush/AlarmId into //Root/Pat/InfoPush/AlarmId. That query matches a Root
        // element at any depth, not only at the document root. isExist, getNode, getNodeList and
        // the path walkers below build their queries the same way.
        String strSetp = "/" + strPath;
        Node eleChild = null;
        try {
            eleChild = (Node) xpath.evaluate(strSetp, document, XPathConstants.NODE);
            if (null != eleChild && eleChild.getFirstChild() != null) {
                return eleChild.getFirstChild().getNodeValue();
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when at least one node matches the doubled-slash path, and an empty element
     * counts as existing. An invalid expression is printed and reported as false.
     */
    public static boolean isExist(Document document, String strPath) {
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();
        String strSetp = "/" + strPath;
        Node eleChild = null;
        try {
            eleChild = (Node) xpath.evaluate(strSetp, document, XPathConstants.NODE);
            if (null != eleChild) {
                return true;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first node in document order that matches the doubled-slash path. Returns null
     * when nothing matches or the expression fails, and most parse methods below test for that
     * null before reading.
     */
    public static Node getNode(Document document, String strPath) {
        Node node = null;
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();
        String strSetp = "/" + strPath;
        try {
            node = (Node) xpath.evaluate(strSetp, document, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return node;
    }

    /**
     * Evaluates the path as a node set and returns the child list of its first member, not the
     * matched nodes themselves. For example, /Root/Host/GetX/L0 yields the Num, Code and other
     * children of L0. Returns null when nothing matches. The child list holds every node type, so
     * whitespace text between elements would appear in it too.
     */
    public static NodeList getNodeList(Document document, String strPath) {
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();
        String strSetp = "/" + strPath;
        NodeList nodeList = null;
        try {
            nodeList = (NodeList) xpath.evaluate(strSetp, document, XPathConstants.NODESET);

            if (null != nodeList && null != nodeList.item(0)) {
                return nodeList.item(0).getChildNodes();
            }

        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates any missing elements along a slash path and stores strValue as the text of the last
     * one. The path is rebuilt step by step as XPath, so /Root/Host/Reset/Ret is looked up as
     * //Root, //Root/Host, //Root/Host/Reset and //Root/Host/Reset/Ret. Existing elements are
     * reused, so calls that share a prefix build one tree, and each new element is appended after
     * its existing siblings in call order.
     */
    public static void setXmlNodeValue(Document document, String strPath, String strValue) {
        // A leading slash makes strArray[0] empty, which is why the loop starts at 1. A path
        // without that slash would have its first name skipped.
        String[] strArray = strPath.split("/");
        // This is null on an empty document. The first step (i == 1) therefore appends to the
        // document itself rather than to eleParent, and the created element becomes the document
        // element.
        Element eleParent = document.getDocumentElement();
        Element eleChild = null;
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();
        String strSetp = "/";
        for (int i = 1; i < strArray.length; i++) {
            strSetp = strSetp + "/" + strArray[i];
            try {
                eleChild = (Element)xpath.evaluate(strSetp, document, XPathConstants.NODE);
                if (null == eleChild) {
                    eleChild = document.createElement(strArray[i]);
                    // Only the last step receives the text; the intermediate elements stay as
                    // plain containers.
                    if (i + 1 == strArray.length) {
                        eleChild.appendChild(document.createTextNode(strValue));
                    }
                    if (i == 1) {
                        document.appendChild(eleChild);
                    } else {
                        eleParent.appendChild(eleChild);
                    }
                    eleParent = eleChild;

                } else {
                    if (i + 1 == strArray.length) {
                        // When the final element already exists, the value of its first child is
                        // replaced in place and no second text node is added. Writing the same
                        // path twice therefore keeps one element holding the latest value.
                        eleChild.getFirstChild().setNodeValue(strValue);
                    }
                    eleParent = eleChild;
                }
            } catch (XPathExpressionException e) {
                // When the expression cannot be compiled, the element for this step is created
                // without text, appended to the current parent, and the walk continues under it.
                eleChild = document.createElement(strArray[i]);
                eleParent.appendChild(eleChild);
                eleParent = eleChild;
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks and creates the path exactly as setXmlNodeValue does but adds no text, so a newly
     * created final element has no content. An existing path is left unchanged, including any text
     * it already holds. Builders use this for Err and for fields they send without a value.
     */
    public static void setXmlNodeEmpty(Document document, String strPath) {
        String[] strArray = strPath.split("/");
        Element eleParent = document.getDocumentElement();
        Element eleChild = null;
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();
        String strSetp = "/";
        for (int i = 1; i < strArray.length; i++) {
            strSetp = strSetp + "/" + strArray[i];
            try {
                eleChild = (Element)xpath.evaluate(strSetp, document, XPathConstants.NODE);
                if (null == eleChild) {
                    eleChild = document.createElement(strArray[i]);
                    if (i == 1) {
                        document.appendChild(eleChild);
                    } else {
                        eleParent.appendChild(eleChild);
                    }
                    eleParent = eleChild;

                } else {
                    eleParent = eleChild;
                }
            } catch (XPathExpressionException e) {
                eleChild = document.createElement(strArray[i]);
                eleParent.appendChild(eleChild);
                eleParent = eleChild;
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches the last element of a slash path from the element found at the step before it,
     * using the same doubled-slash lookups as setXmlNodeValue. A missing step is only logged, and
     * the walk continues with the previous parent. Any exception from a lookup or a removal is
     * printed and that step is skipped.
     */
    public static void removeXmlNode(Document doc, String strPath) {
        String[] strArray = strPath.split("/");
        // The walk starts at the root. For /Root/Host/X, eleParent moves to Root and then to Host,
        // and X is removed from Host.
        Element eleParent = doc.getDocumentElement();
        Element eleChild = null;
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();
        String strSetp = "/";
        for (int i = 1; i < strArray.length; i++) {
            strSetp = strSetp + "/" + strArray[i];
            try {
                eleChild = (Element)xpath.evaluate(strSetp, doc, XPathConstants.NODE);
                if (null == eleChild) {
                    LogUtil.d("eleChild == null");
                } else {
                    if (i + 1 == strArray.length) {
                        eleParent.removeChild(eleChild);
                    } else {
                        eleParent = eleChild;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("removeXmlNode Exception");
                continue;
            }
        }
    }

    /**
     * Builds a keep-alive message whose root element is Alive and whose S32 value uses
     * requestIndex as minimum, maximum and value; alive("7") gives <Alive>S32,7,7|7</Alive>. The
     * text is serialized inline as getXml does and returned as UTF-8 bytes, or null if the
     * encoding is unsupported.
     */
    public static byte[] alive(String requestIndex) {
        byte[] bytBuffer;

        try {
            Document document = getDocument();

            // The path has a single step, so Alive becomes the document element instead of a child
            // of Root.
            setXmlNodeValue(document, "/Alive", "S32," + requestIndex + "," + requestIndex + "|" + requestIndex);

            String strXml = null;
            try {
                Properties outFormat = new Properties();
                outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperties(outFormat);
                ByteArrayOutputStream docStream = new ByteArrayOutputStream();
                StreamResult sr = new StreamResult(docStream);

                transformer.transform(new DOMSource(document.getDocumentElement()), sr);
                strXml = docStream.toString();
            } catch (DOMException e) {
                e.printStackTrace();
            } catch (TransformerFactoryConfigurationError e) {
                e.printStackTrace();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bytBuffer = strXml.toString().getBytes("UTF8");
            return bytBuffer;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the value part after the single bar and separates an empty value from a malformed
     * one. S32,0,99|12 gives 12 and STR,0| gives an empty string. A null label, text without a
     * bar, and text with two bars all give null. getS32Value, getS64Value and getLabelResult rely
     * on that null to fall back to their defaults.
     */
    public static String getStrValue(String strLabel) {
        String strLabelS32 = null;
        if (null != strLabel) {
            String[] stringValue = strLabel.split("\\|");

            if (2 == stringValue.length) {
                strLabelS32 = stringValue[1];
            } else if (stringValue.length == 1 && strLabel.endsWith("|")) {
                strLabelS32 = "";
            }
        }
        return strLabelS32;
    }

    /**
     * Looks up strKey and extracts its value part as getStrValue does, with its own results for
     * edge cases. A null map or key gives null, a missing key gives an empty string, a key mapped
     * to null gives null, and a malformed value gives null. An empty string can therefore mean an
     * empty value or a key that was never present.
     */
    public static String getStrResult(HashMap<String, String> mapLabel, String strKey) {
        if (mapLabel != null && strKey != null) {
            String strLabelS32 = "";
            if (mapLabel.containsKey(strKey)) {
                String strLabel = mapLabel.get(strKey);
                if (null == strLabel) {
                    return null;
                }

                String[] stringValue = strLabel.split("\\|");

                if (2 == stringValue.length) {
                    strLabelS32 = stringValue[1];
                } else if (stringValue.length == 1 && strLabel.endsWith("|")) {
                    strLabelS32 = "";
                } else {
                    strLabelS32 = null;
                }
            }
            return strLabelS32;
        } else {
            return null;
        }
    }

    /**
     * Parses the value part of a typed string as an int, so S32,0,99|42 gives 42. Returns 0 when
     * the label is null or malformed, and also when the value is empty or not a number, such as
     * BOL|T, after printing the exception. A real 0 cannot be told apart from these failures.
     */
    public static int getS32Value(String strLabele) {
        String stringValue = getStrValue(strLabele);
        int nRetVal = 0;
        if (null != stringValue) {
            try {
                nRetVal = Integer.parseInt(stringValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return nRetVal;
    }

    /**
     * Long counterpart of getS32Value with the same rules: S64,0,0|9000000000 gives 9000000000,
     * and missing, empty or non-numeric input gives 0.
     */
    public static long getS64Value(String strLabele) {
        String stringValue = getStrValue(strLabele);
        long nRetVal = 0;
        if (null != stringValue) {
            try {
                nRetVal = Long.parseLong(stringValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return nRetVal;
    }

    /**
     * Parses a bare decimal string that has no type prefix, so a typed value such as S32,0,0|5
     * must go through getS32Value instead. Null input, unparsable input and numbers outside the
     * int range all return 0.
     */
    public static int changeStrToS32(String strS32) {
        int nRetVal = 0;
        if (null != strS32) {
            try {
                nRetVal = Integer.parseInt(strS32);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return nRetVal;
    }

    /**
     * Long version of changeStrToS32, with the same fallback to 0 for null or unparsable input.
     */
    public static long changeStrToS64(String strS64) {
        long nRetVal = 0;
        if (null != strS64) {
            try {
                nRetVal = Long.parseLong(strS64);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return nRetVal;
    }

    /**
     * Produces plain decimal text with no type prefix; setS32Value produces the typed element
     * form.
     */
    public static String changeS32ToStr(int s32Value) {
        return String.valueOf(s32Value);
    }

    public static String changeS64ToStr(long s64Value) {
        return String.valueOf(s64Value);
    }

    /**
     * Reads an element's typed text and parses its value part as an int, so
     * <Total>S32,0,99|25</Total> gives 25. getLabelResult yields null for a null node, an empty
     * element, a malformed value, or a node whose class is not named ElementImpl. In each of these
     * cases, and when parsing fails, the result is 0.
     */
    public static int getS32Result(Node nodeLabelS32) {
        int i32Result = 0;
        String strValue = getLabelResult(nodeLabelS32);
        if (null != strValue) {
            try {
                i32Result = Integer.parseInt(strValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i32Result;
    }

    /**
     * Returns the type part before the bar: S32,0,99|5 gives S32,0,99 and STR,0| gives STR,0. Text
     * with no bar splits into one part and is returned whole. Null input or text with two bars
     * gives null.
     */
    public static String getXmlStrPrefix(String strLabel) {
        if (null != strLabel) {
            String[] stringArray = strLabel.split("\\|");
            if (stringArray.length == 2 || stringArray.length == 1) {
                return stringArray[0];
            }
        }
        return null;
    }

    /**
     * Reads the minimum from element text of the form S32,min,max|value. Splitting on commas and
     * the bar turns S32,0,99|5 into four fields, or three when the value is empty, and field 1 is
     * the minimum, here 0. Other field counts give 0. node must not be null, and a non-numeric
     * field 1 throws NumberFormatException to the caller.
     */
    public static int getResultMinValue(Node node) {
        int nMinValue = 0;

        Node nodeFirst = node.getFirstChild();
        if (nodeFirst != null) {
            String strLabelVal = nodeFirst.getNodeValue();
            if (strLabelVal != null) {
                // The pattern ,|\\| splits on either a comma or a literal bar, so the prefix
                // fields and the value form one flat array.
                String[] stringValue = strLabelVal.split(",|\\|");

                if (stringValue.length == 4 || stringValue.length == 3) {
                    nMinValue = Integer.parseInt(stringValue[1]);
                }
            }
        }
        return nMinValue;
    }

    /**
     * Same as getResultMinValue but returns field 2, the maximum, so S32,0,99|5 gives 99. A
     * non-numeric field 2 throws NumberFormatException to the caller.
     */
    public static int getResultMaxValue(Node node) {
        int nMaxValue = 0;

        Node nodeFirst = node.getFirstChild();
        if (nodeFirst != null) {
            String strLabelVal = nodeFirst.getNodeValue();
            if (strLabelVal != null) {
                String[] stringValue = strLabelVal.split(",|\\|");

                if (stringValue.length == 4 || stringValue.length == 3) {
                    nMaxValue = Integer.parseInt(stringValue[2]);
                }
            }
        }
        return nMaxValue;
    }

    /**
     * Returns true only when the value part is exactly T, the form setBolValue writes. F, any
     * other text, a missing value and a null node all give false.
     */
    public static boolean getResultBoolValue(Node node) {
        boolean bRetVal = false;
        String strLabelBol = getResult(node);
        if (null != strLabelBol) {
            if (strLabelBol.equals("T")) {
                bRetVal = true;
            } else if (strLabelBol.equals("F")) {
                bRetVal = false;
            }
        }
        return bRetVal;
    }

    /**
     * Returns the value part of a node's first-child text, or null. Unlike getStrValue, an empty
     * value such as STR,0| also gives null, because it splits into one part. Most parse methods
     * use this accessor for strings and for Err codes.
     */
    public static String getResult(Node node) {
        String strLabelResult = null;
        if (node != null) {
            Node nodeFirst = node.getFirstChild();
            if (nodeFirst != null) {
                String strLabelVal = nodeFirst.getNodeValue();
                if (strLabelVal != null) {
                    String[] stringValue = strLabelVal.split("\\|");

                    if (2 == stringValue.length) {
                        strLabelResult = stringValue[1];
                    }
                }
            }
        }
        return strLabelResult;
    }

    /**
     * Returns the declared length field of a two-field type: STR,8|abcdefgh splits into STR, 8 and
     * the text and gives 8. With an empty value, STR,8| still keeps the two fields and gives 8.
     * Any other field count returns 0. node must not be null, and a non-numeric field 1 throws
     * NumberFormatException to the caller.
     */
    public static int getResultStrLen(Node node) {
        int nResultStrLen = 0;

        Node nodeFirst = node.getFirstChild();
        if (nodeFirst != null) {
            String strLabelVal = nodeFirst.getNodeValue();
            if (strLabelVal != null) {
                String[] stringValue = strLabelVal.split(",|\\|");

                if (stringValue.length == 3 || stringValue.length == 2) {
                    nResultStrLen = Integer.parseInt(stringValue[1]);
                }
            }
        }
        return nResultStrLen;
    }

    /**
     * Accepts either a DOM element or a typed String and returns its value part through
     * getStrValue. Objects of any other class give null, as does an element with no children.
     */
    public static String getLabelResult(Object object) {
        String returnValue = null;
        if (object != null) {
            // The element case is matched only when the runtime class has the simple name
            // ElementImpl. A Node implemented by a class with any other name falls through and
            // gives null.
            if (object.getClass().getSimpleName().equals("ElementImpl")) {
                Node node = (Node)object;
                Node nodeFirst = node.getFirstChild();
                String strLabelValue = (nodeFirst == null) ? null : nodeFirst.getNodeValue();
                returnValue = getStrValue(strLabelValue);
            } else if (object.getClass().getSimpleName().equals("String")) {
                String strLabelValue = (String)object;
                returnValue = getStrValue(strLabelValue);
            }
        }

        return returnValue;
    }

    /**
     * Returns the node name of the first child of /Root/Client. This query has a single leading
     * slash, so unlike the path helpers it matches Root only as the document element. The first
     * child is taken as is, so whitespace text in front of it would give #text.
     */
    public static String getThirdLabel(Document document) {
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();
        Node eleChild = null;
        try {
            eleChild = (Node) xpath.evaluate("/Root/Client", document, XPathConstants.NODE);
            if (null != eleChild) {

                return eleChild.getFirstChild().getNodeName();
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the node name of Root's first child, so <Root><Host>... gives Host. Returns null
     * when Root is missing or empty.
     */
    public static String getSecondLabel(Document document) {
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath xpath = xpfactory.newXPath();
        Node eleChild = null;
        try {
            eleChild = (Node) xpath.evaluate("/Root", document, XPathConstants.NODE);
            if (null != eleChild && null != eleChild.getFirstChild()) {

                return eleChild.getFirstChild().getNodeName();
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the names of the first three levels, following the first element at each level:
     * index 0 is the root, index 1 its first element child, and index 2 that child's first element
     * child. Non-element nodes such as whitespace text are skipped, unlike in getSecondLabel.
     * Missing levels stay null, so <Root><Host/></Root> gives Root, Host, null.
     */
    public static String[] getXmlLabel(Document document) {
        String[] str = new String[3];
        Element elementFirst = document.getDocumentElement();
        if (null != elementFirst) {
            str[0] = elementFirst.getNodeName();
            if (null != elementFirst.getChildNodes() && 0 < elementFirst.getChildNodes().getLength()) {
                for (int i = 0; i < elementFirst.getChildNodes().getLength(); i++) {
                    Node nodeSecond = elementFirst.getChildNodes().item(i);
                    if (nodeSecond.getNodeType() == Node.ELEMENT_NODE) {
                        Element elementSecond = ((Element) (nodeSecond));
                        if (null != elementSecond) {
                            str[1] = elementSecond.getNodeName();
                            if (null != elementSecond.getChildNodes()
                                    && 0 < elementSecond.getChildNodes().getLength()) {
                                for (int j = 0; j < elementSecond.getChildNodes().getLength(); j++) {
                                    Node nodeThird = elementSecond.getChildNodes().item(j);
                                    if (nodeThird.getNodeType() == Node.ELEMENT_NODE) {
                                        Element elementThird = ((Element) (nodeThird));
                                        if (null != elementThird) {
                                            str[2] = elementThird.getNodeName();
                                        }
                                        // Stops at the first element grandchild; the two breaks
                                        // below likewise stop after the first element child, so
                                        // later siblings are never examined.
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        break;
                    }
                }
            }
        }
        return str;
    }

    /**
     * Builds a document that holds only an empty Root element and returns its serialized text as
     * UTF-8 bytes.
     */
    public static byte[] root() {
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            setXmlNodeEmpty(document, "/Root");
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytBuffer;
    }

    /***
     * 获取推送信息的 AlarmId
     */
    public static String getInfoPushAlarmId(Document document) {
        // getXmlNodeValue returns null when AlarmId is absent or empty, and getStrResult turns
        // that null into an empty string.
        String strLabelAlarmId = getXmlNodeValue(document, "/Root/Pat/InfoPush/AlarmId");
        return getStrResult(strLabelAlarmId);
    }

    /***
     * 获取推送信息的类型
     */
    public static int getInfoPushInfoType(Document document) {
        // An absent or malformed InfoType yields 0 through getS32Value.
        String strLabelInfoType = getXmlNodeValue(document, "/Root/Pat/InfoPush/InfoType");
        return getS32Value(strLabelInfoType);
    }

    /**
     * Builds /Root/Client/Playback with FileName, Offset, Ctrl and an empty Err, in that order,
     * since each new element is appended after the last. The file name is typed as STR with its
     * byte length in the platform default charset, so a.mp4 gives STR,5|a.mp4. The offset is sent
     * as S32,0,0| followed by s32Offset.
     */
    public static byte[] playbackOpen(String strFileNmae, int s32Offset) {
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            setXmlNodeValue(document, "/Root/Client/Playback/FileName", "STR," + strFileNmae.getBytes().length + "|" + strFileNmae);
            setXmlNodeValue(document, "/Root/Client/Playback/Offset", "S32,0,0|" + s32Offset);
            setXmlNodeValue(document, "/Root/Client/Playback/Ctrl", "TYP,OpenV|0");
            setXmlNodeEmpty(document, "/Root/Client/Playback/Err");
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytBuffer;
    }

    /**
     * Uses the same layout as playbackOpen with an empty file name (STR,0|), an offset of 0 and
     * the Ctrl value TYP,CloseV|1.
     */
    public static byte[] playbackClose() {
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            setXmlNodeValue(document, "/Root/Client/Playback/FileName", "STR,0|");
            setXmlNodeValue(document, "/Root/Client/Playback/Offset", "S32,0,0|0");
            setXmlNodeValue(document, "/Root/Client/Playback/Ctrl", "TYP,CloseV|1");
            setXmlNodeEmpty(document, "/Root/Client/Playback/Err");
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytBuffer;
    }

    /**
     * Maps each child of the first third-level element to the raw text of its first child, type
     * prefix included. It always descends through item(0) of the root's children and then
     * getFirstChild, so the element is chosen by position, and a whitespace text node at either
     * level would be taken in its place. For
     * <Root><Host><GetX><Total>S32,0,99|3</Total><Err/></GetX></Host></Root> the result maps Total
     * to S32,0,99|3 and Err to null. A repeated name keeps the last value.
     */
    public static HashMap<String, String> parseThird(Document document) {
        HashMap<String, String> mapHabel = new HashMap<String, String>();
        Element root = document.getDocumentElement();
        Node firstNode = root.getChildNodes().item(0).getFirstChild();
        NodeList nodeList = firstNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            String firstNodeLabel = nodeList.item(i).getNodeName();
            String firstNodeValue = null;
            if (null != nodeList.item(i).getFirstChild()) {
                firstNodeValue = nodeList.item(i).getFirstChild().getNodeValue();
            }
            mapHabel.put(firstNodeLabel, firstNodeValue);
        }
        return mapHabel;
    }

    /**
     * Applies the same mapping one level higher, to the children of the root's first child. For
     * <Root><Host><GetX>...</GetX></Host></Root> the map has the single key GetX. Its value is the
     * node value of GetX's first child, which is null when that child is an element.
     */
    public static HashMap<String, String> parseSecond(Document document) {
        HashMap<String, String> mapHabel = new HashMap<String, String>();
        Element root = document.getDocumentElement();
        Node firstNode = root.getChildNodes().item(0);
        NodeList nodeList = firstNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            String firstNodeLabel = nodeList.item(i).getNodeName();
            String firstNodeValue = null;
            if (null != nodeList.item(i).getFirstChild()) {
                firstNodeValue = nodeList.item(i).getFirstChild().getNodeValue();
            }
            mapHabel.put(firstNodeLabel, firstNodeValue);
        }
        return mapHabel;
    }

    /**
     * Maps each direct child of the root to the node value of its first child, so
     * <Root><DevId>STR,3|abc</DevId></Root> gives DevId mapped to STR,3|abc. A child with no
     * content maps to null.
     */
    public static HashMap<String, String> parseFirst(Document document) {
        HashMap<String, String> mapHabel = new HashMap<String, String>();
        Element root = document.getDocumentElement();
        NodeList nodeList = root.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            String firstNodeLabel = nodeList.item(i).getNodeName();
            String firstNodeValue = null;
            if (null != nodeList.item(i).getFirstChild()) {
                firstNodeValue = nodeList.item(i).getFirstChild().getNodeValue();
            }
            mapHabel.put(firstNodeLabel, firstNodeValue);
        }
        return mapHabel;
    }

    /**
     * @param strSecondLabel
     *            传入的第二个label
     * @param strThirdLabel
     *            传入的第三个label
     * @param map
     *            对当前页面的参数进行下保存为当前的MAP
     * @return XML 字节流
     */
    public static byte[] setSimplePara(String strSecondLabel, String strThirdLabel,
                                       HashMap<String, String> map) {
        byte[] bytBuffer = null;

        try {
            Document document = getDocument();
            // 遍历当前的map 里面的内容
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            // Entries are written in HashMap iteration order, which is unspecified, so the element
            // order in the output need not match the order in which keys were added.
            // setSimpleParaOrderly fixes the order through an array.
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String strKey = entry.getKey();
                String strValue = entry.getValue();
                // A non-null value becomes the element's text. A null value still produces the
                // element, left empty, so the field is present in the message without a value.
                if (strValue != null) {

                    setXmlNodeValue(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                            + "/" + strKey, strValue);
                } else {
                    setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                            + "/" + strKey);
                }
            }

            // Err is added last and empty. If the map already held an Err key, that element and
            // its text are reused, so Err appears once.
            setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytBuffer;
    }

    /**
     * Works like the three-argument form, but first adds every name in desiredLabel that the map
     * lacks, with a null value, so that name is sent as an empty element. The caller's map is
     * modified and keeps those null entries afterwards.
     */
    public static byte[] setSimplePara(String strSecondLabel, String strThirdLabel,
                                       HashMap<String, String> map, String[] desiredLabel) {
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            if (desiredLabel != null) {
                for (int i = 0; i < desiredLabel.length; i++) {
                    // Keys already in the map keep their values; only absent labels are filled
                    // with null.
                    if (!map.containsKey(desiredLabel[i])) {
                        map.put(desiredLabel[i], null);
                    }
                }
            }
            // 遍历当前的map 里面的内容
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String strKey = entry.getKey();
                String strValue = entry.getValue();
                if (strValue != null) {
                    setXmlNodeValue(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                            + "/" + strKey, strValue);
                } else {
                    setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                            + "/" + strKey);
                }
            }
            setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * Builds the same payload as the four-argument form, including adding missing labels to the
     * caller's map. It then appends /Root/DevId holding strDevId as a STR value, which is STR,0|
     * when strDevId is null.
     */
    public static byte[] setSimplePara(String strDevId, String strSecondLabel,
                                       String strThirdLabel, HashMap<String, String> map, String[] desiredLabel) {
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            if (desiredLabel != null) {
                for (int i = 0; i < desiredLabel.length; i++) {
                    if (!map.containsKey(desiredLabel[i])) {
                        map.put(desiredLabel[i], null);
                    }
                }
            }
            // 遍历当前的map 里面的内容
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String strKey = entry.getKey();
                String strValue = entry.getValue();
                if (strValue != null) {
                    setXmlNodeValue(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                            + "/" + strKey, strValue);
                } else {
                    setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                            + "/" + strKey);
                }
            }
            setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
            // DevId is set after the payload and Err, so in the output it follows the second-level
            // element as Root's last child.
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * @param strDevId
     *            传入的devid
     * @param strSecondLabel
     *            传入的第二个label
     * @param strThirdLabel
     *            传入的第三个label
     * @param map
     *            对当前页面的参数进行下保存为当前的MAP
     * @return 需要增加devid 的XML 字节流
     */
    public static byte[] setSimplePara(String strDevId, String strSecondLabel,
                                       String strThirdLabel, HashMap<String, String> map) {
        // Passing a null label array skips the placeholder step, so only the map's own keys are
        // sent, plus Err and DevId.
        return setSimplePara(strDevId, strSecondLabel, strThirdLabel, map, null);
    }

    /**
     * @param strDevId
     *            传入的devid
     * @param strSecondLabel
     *            传入的第二个label
     * @param strThirdLabel
     *            传入的第三个label
     * @param map
     *            对当前页面的参数进行下保存为当前的MAP
     * @param mapLabelId
     *            配置文件中写的参数
     * @return 需要增加devid 的XML 字节流
     */
    public static byte[] setSimplePara(String strDevId, String strSecondLabel,
                                       String strThirdLabel, HashMap<String, String> map, int mapLabelId) {
        // Reads the label names from a string-array resource through the application context.
        // mapLabelId must name such an array, or getStringArray throws
        // Resources.NotFoundException.
        Context mContext = MaApplication.getContext();
        String[] arrayLabel = mContext.getResources().getStringArray(mapLabelId);
        return setSimplePara(strDevId, strSecondLabel, strThirdLabel, map, arrayLabel);
    }

    /**
     * @param strSecondLabel
     *            传入的第二个label
     * @param strThirdLabel
     *            传入的第三个label
     * @param map
     *            对当前页面的参数进行下保存为当前的MAP
     * @param mapLabelId
     *            配置文件中写的参数 没有数据
     * @return XML 字节流
     */
    public static byte[] setSimplePara(String strSecondLabel, String strThirdLabel,
                                       HashMap<String, String> map, int mapLabelId) {
        // Uses the same resource lookup as the overload above, and the result carries no DevId.
        Context mContext = MaApplication.getContext();
        String[] arrayLabel = mContext.getResources().getStringArray(mapLabelId);
        return setSimplePara(strSecondLabel, strThirdLabel, map, arrayLabel);
    }

    // /// ask 请求查询

    /**
     * @param strDevId
     *            查询设备名
     */
    public static byte[] reqSimpleGet(String strDevId, String strSecondLabel,
                                      String strThirdLabel, int mapLabelId) {
        byte[] bytBuffer = null;

        try {
            Context mContext = MaApplication.getContext();
            String[] arrayLabel = mContext.getResources().getStringArray(mapLabelId);
            Document document = getDocument();
            // Each label from the resource becomes an empty element under /Root/second/third in
            // array order, so the query lists the wanted fields without values; Err and DevId
            // follow.
            for (int i = 0; i < arrayLabel.length; i++) {
                setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/"
                        + arrayLabel[i]);
            }
            setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytBuffer;
    }

    /**
     * Builds the same query as the DevId overload, minus DevId: the labels from the resource as
     * empty elements in array order, followed by an empty Err.
     */
    public static byte[] reqSimpleGet(String strSecondLabel, String strThirdLabel, int mapLabelId) {
        byte[] bytBuffer = null;

        try {
            Context mContext = MaApplication.getContext();
            String[] arrayLabel = mContext.getResources().getStringArray(mapLabelId);
            Document document = getDocument();
            for (int i = 0; i < arrayLabel.length; i++) {
                setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/"
                        + arrayLabel[i]);
            }
            setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    ///////////////////////////////////////////
    // 返回值
    // 0: Success
    // -1:未获取
    // 其他: 错误号
    public static int getErrNo(Node nodeErr) {
        int nErr = -1;
        // When the value part is neither missing nor 00, it is parsed by getS32Result. That method
        // returns 0 for text that is not a number, so such a code also reads as 0.
        if (null != nodeErr && null != getResult(nodeErr)) {
            if (getResult(nodeErr).equals("00")) {
                nErr = 0;
            } else {
                nErr = getS32Result(nodeErr);
            }
        }
        return nErr;
    }

    //////////////////////////////////////////////////
    // 用来解析XML字节流的方法
    public static Document parseInStreamToDoc(InputStream is) {
        if (is == null) {
            return null;
        }
        Document document = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // 禁止解析外部实体, 不支持时按原方式继续解析
        try {
            // Both features are set in one try block. If the parser rejects the first feature, the
            // second is never attempted, and parsing continues with the factory defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // A misconfigured builder, a parse error and an I/O error are each printed and return
            // null, the same result as a null stream, so callers cannot tell these cases apart.
            document = db.parse(is);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Wraps an int as an S32 value whose minimum and maximum both equal the value: 5 gives
     * S32,5,5|5 and -3 gives S32,-3,-3|-3.
     */
    public static String setS32Value(int s32text) {
        return "S32," + s32text + "," + s32text + "|" + s32text;
    }

    /**
     * Long counterpart of setS32Value: 9000000000 gives S64,9000000000,9000000000|9000000000.
     */
    public static String setS64Value(long s64text) {
        return "S64," + s64text + "," + s64text + "|" + s64text;
    }

    /**
     * Builds STR,length|text, where length is the byte count in the platform default charset, not
     * the character count; abc gives STR,3|abc. Null gives STR,0|, which getStrValue reads back as
     * an empty string and getResult reads back as null.
     */
    public static String setStrValue(String strValue) {
        String strOutput = null;
        if (null != strValue) {
            strOutput = "STR," + strValue.getBytes().length + "|" + strValue;
        } else {
            strOutput = "STR,0|";
        }
        return strOutput;
    }

    /**
     * Encodes a boolean as BOL|T or BOL|F, the forms getResultBoolValue reads back.
     */
    public static String setBolValue(boolean bBol) {
        String strOutput = null;
        if (bBol) {
            strOutput = "BOL|T";
        } else {
            strOutput = "BOL|F";
        }
        return strOutput;
    }

    /**
     * Same as setStrValue with the PWD type: secret gives PWD,6|secret and null gives PWD,0|.
     */
    public static String setPwdValue(String strValue) {
        String strOutput = null;
        if (null != strValue) {
            strOutput = "PWD," + strValue.getBytes().length + "|" + strValue;
        } else {
            strOutput = "PWD,0|";
        }
        return strOutput;
    }

    /**
     * @param stringLabl
     *            获取分页数据
     * @return 获取分页数据的xml LN
     */
    public static HashMap<String, Object> parseLnList(Document document, String[] stringLabl) {
        // The result maps each non-Ln child of the list element by name to its raw text, and maps
        // the key Ln to a List of per-row maps. Both levels keep their type prefixes.
        HashMap<String, Object> mapHabel = new HashMap<String, Object>();
        // 拼接出节点路径
        String strPathThird = "";
        // Joins the names into a slash path, so {Root, Host, GetZone} gives /Root/Host/GetZone,
        // and getNode then adds its extra leading slash. The list element must be present.
        for (int i = 0; i < stringLabl.length; i++) {
            strPathThird += "/";
            strPathThird += stringLabl[i];
        }
        Node nodeThird = getNode(document, strPathThird);
        NodeList nodeListThird = nodeThird.getChildNodes();
        int s32Ln = 0;
        for (int i = 0; i < nodeListThird.getLength(); i++) {
            String nodeFirstLabel = nodeListThird.item(i).getNodeName();
            // Children with no content are skipped entirely, so an empty field is absent from the
            // map instead of mapped to null.
            if (null != nodeListThird.item(i).getFirstChild()) {
                String nodeFirstValue = nodeListThird.item(i).getFirstChild().getNodeValue();
                if (!nodeFirstLabel.equals("Ln")) {
                    mapHabel.put(nodeFirstLabel, nodeFirstValue);
                } else {
                    // 获取当前Ln 发送多少个L
                    s32Ln = getS32Value(nodeFirstValue);
                }
            }
        }
        strPathThird += "/";
        List<HashMap<String, Object>> listHm = new ArrayList<HashMap<String, Object>>();
        // The count read from Ln decides how many rows are fetched. With Ln set to S32,0,10|2 the
        // rows L0 and L1 are read, and an Ln of 0 or unparsable text gives an empty list. Each row
        // from L0 to L(count-1) must be present.
        for (int i = 0; i < s32Ln; i++) {
            HashMap<String, Object> mapHabelLn = new HashMap<String, Object>();
            String strPath = strPathThird + String.format("L%d", i);
            Node nodeLn = getNode(document, strPath);
            NodeList nodeList = nodeLn.getChildNodes();
            for (int j = 0; j < nodeList.getLength(); j++) {
                String nodeFirstLabel = nodeList.item(j).getNodeName();
                if (null != nodeList.item(j).getFirstChild()) {

                    String nodeFirstValue = nodeList.item(j).getFirstChild().getNodeValue();

                    mapHabelLn.put(nodeFirstLabel, nodeFirstValue);
                }
            }
            listHm.add(mapHabelLn);
        }
        // The row list goes under the key Ln. The Ln element itself was never stored in the map,
        // so this key holds only the list.
        mapHabel.put("Ln", listHm);
        return mapHabel;
    }

    /**
     * @param stringLabl
     *            获取分页数据
     * @return 获取分页数据的xml LN
     */
    public static HashMap<String, Object> parseLnListNoType(Document document, String[] stringLabl) {
        // Walks the list as parseLnList does, but reduces both header fields and row fields to
        // their value parts through getStrValue. STR,4|door becomes door, and a malformed value is
        // stored as null.
        HashMap<String, Object> mapHabel = new HashMap<String, Object>();
        // 拼接出节点路径
        String strPathThird = "";
        for (int i = 0; i < stringLabl.length; i++) {
            strPathThird += "/";
            strPathThird += stringLabl[i];
        }
        Node nodeThird = getNode(document, strPathThird);
        NodeList nodeListThird = nodeThird.getChildNodes();
        int s32Ln = 0;
        for (int i = 0; i < nodeListThird.getLength(); i++) {
            String nodeFirstLabel = nodeListThird.item(i).getNodeName();
            if (null != nodeListThird.item(i).getFirstChild()) {
                String nodeFirstValue = nodeListThird.item(i).getFirstChild().getNodeValue();
                if (!nodeFirstLabel.equals("Ln")) {
                    mapHabel.put(nodeFirstLabel, getStrValue(nodeFirstValue));
                } else {
                    // 获取当前Ln 发送多少个L
                    s32Ln = getS32Value(nodeFirstValue);
                }
            }
        }
        strPathThird += "/";
        List<HashMap<String, Object>> listHm = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < s32Ln; i++) {
            HashMap<String, Object> mapHabelLn = new HashMap<String, Object>();
            String strPath = strPathThird + String.format("L%d", i);
            Node nodeLn = getNode(document, strPath);
            NodeList nodeList = nodeLn.getChildNodes();
            for (int j = 0; j < nodeList.getLength(); j++) {
                String nodeFirstLabel = nodeList.item(j).getNodeName();
                if (null != nodeList.item(j).getFirstChild()) {

                    String nodeFirstValue = nodeList.item(j).getFirstChild().getNodeValue();

                    mapHabelLn.put(nodeFirstLabel, getStrValue(nodeFirstValue));
                }
            }
            listHm.add(mapHabelLn);
        }
        mapHabel.put("Ln", listHm);
        return mapHabel;
    }

    /**
     * Walks the list as parseLnList does, but reduces only the header fields to value parts; row
     * maps keep the raw typed text.
     */
    public static HashMap<String, Object> parseLnListNoLabel(Document document, String[] stringLabl) {
        HashMap<String, Object> mapHabel = new HashMap<String, Object>();
        // 拼接出节点路径
        String strPathThird = "";
        for (int i = 0; i < stringLabl.length; i++) {
            strPathThird += "/";
            strPathThird += stringLabl[i];
        }
        Node nodeThird = getNode(document, strPathThird);
        NodeList nodeListThird = nodeThird.getChildNodes();
        int s32Ln = 0;
        for (int i = 0; i < nodeListThird.getLength(); i++) {
            String nodeFirstLabel = nodeListThird.item(i).getNodeName();
            if (null != nodeListThird.item(i).getFirstChild()) {
                String nodeFirstValue = nodeListThird.item(i).getFirstChild().getNodeValue();
                if (!nodeFirstLabel.equals("Ln")) {
                    mapHabel.put(nodeFirstLabel, getStrValue(nodeFirstValue));
                } else {
                    // 获取当前Ln 发送多少个L
                    s32Ln = getS32Value(nodeFirstValue);
                }
            }
        }
        strPathThird += "/";
        List<HashMap<String, Object>> listHm = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < s32Ln; i++) {
            HashMap<String, Object> mapHabelLn = new HashMap<String, Object>();
            String strPath = strPathThird + String.format("L%d", i);
            Node nodeLn = getNode(document, strPath);
            NodeList nodeList = nodeLn.getChildNodes();
            for (int j = 0; j < nodeList.getLength(); j++) {
                String nodeFirstLabel = nodeList.item(j).getNodeName();
                if (null != nodeList.item(j).getFirstChild()) {
                    String nodeFirstValue = nodeList.item(j).getFirstChild().getNodeValue();
                    mapHabelLn.put(nodeFirstLabel, nodeFirstValue);
                }
            }
            listHm.add(mapHabelLn);
        }
        mapHabel.put("Ln", listHm);
        return mapHabel;
    }

    /**
     * Reads a two-level list: rows L0 to L(n-1) under the list element, each of which may hold
     * sub-rows S0 to S(m-1) counted by its own Sn child. The result maps the value part of each
     * row's strLabelKey field to that row's map, instead of keeping rows by position.
     */
    public static HashMap<String, Object> parseLnSnList(Document document, String[] stringLabl,
                                                        String strLabelKey) {
        HashMap<String, Object> mapHabel = new HashMap<String, Object>();
        String strPathThird = "";
        for (int i = 0; i < stringLabl.length; i++) {
            strPathThird += "/";
            strPathThird += stringLabl[i];
        }
        String strPathLn = strPathThird + "/Ln";
        // The row count comes straight from the Ln element through getS32Result, so a missing Ln
        // gives 0 rows and an empty map.
        int s32Ln = getS32Result(getNode(document, strPathLn));
        strPathThird += "/";
        for (int i = 0; i < s32Ln; i++) {
            HashMap<String, Object> mapHabelLn = new HashMap<String, Object>();
            String strPath = strPathThird + String.format("L%d", i);
            Node nodeLn = getNode(document, strPath);
            NodeList nodeLnList = nodeLn.getChildNodes();
            int s32Sn = 0;
            for (int j = 0; j < nodeLnList.getLength(); j++) {
                String nodeLabel = nodeLnList.item(j).getNodeName();
                if (null != nodeLnList.item(j).getFirstChild()) {
                    String nodeValue = nodeLnList.item(j).getFirstChild().getNodeValue();
                    if (!nodeLabel.equals("Sn")) {
                        mapHabelLn.put(nodeLabel, nodeValue);
                    } else {
                        // 获取当前L 下有多少个S
                        s32Sn = getS32Value(nodeValue);
                    }
                }
            }
            // Sub-rows are read only when Sn is positive, and are stored under the row's Sn key as
            // a list of maps of raw text. A row without Sn has no Sn key at all.
            if (s32Sn > 0) {
                List<HashMap<String, String>> listHm = new ArrayList<HashMap<String, String>>();
                for (int j = 0; j < s32Sn; j++) {
                    HashMap<String, String> mapHabelSn = new HashMap<String, String>();
                    // Sub-row paths nest under their row, so row 1, sub-row 0 is .../L1/S0.
                    String strPathSn = strPathThird
                            + String.format("L%d/S%d", i, j);
                    Node nodeSn = getNode(document, strPathSn);
                    NodeList nodeSnList = nodeSn.getChildNodes();
                    for (int k = 0; k < nodeSnList.getLength(); k++) {
                        String nodeLabel = nodeSnList.item(k).getNodeName();
                        if (null != nodeSnList.item(k).getFirstChild()) {
                            String nodeValue = nodeSnList.item(k).getFirstChild().getNodeValue();

                            mapHabelSn.put(nodeLabel, nodeValue);
                        }
                    }
                    listHm.add(mapHabelSn);
                }
                mapHabelLn.put("Sn", listHm);
            }
            // Rows are keyed by getStrValue of the strLabelKey field, so a Name of STR,4|door
            // files the row under door. When two rows share a key only the later one remains, and
            // a row that lacks the field is stored under the null key, which HashMap permits.
            mapHabel.put(getStrValue((String)mapHabelLn.get(strLabelKey)), mapHabelLn);
        }
        return mapHabel;
    }

    /**
     * Builds a paging request for /Root/Host/third: an empty Total, Offset as S32,0,0|offset, an
     * empty Ln, an empty Err, and then DevId. parseGetListType and the other paging parsers store
     * the next offset as the received offset plus the row count, and that value can be passed back
     * here for the next page.
     */
    public static byte[] getList(String strDeviceId, int s32Offset, String strThirdLabel) {
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            setXmlNodeEmpty(document, "/Root/Host/" + strThirdLabel + "/Total");
            setXmlNodeValue(document, "/Root/Host/" + strThirdLabel + "/Offset", "S32,0,0|" + s32Offset);
            setXmlNodeEmpty(document, "/Root/Host/" + strThirdLabel + "/Ln");
            setXmlNodeEmpty(document, "/Root/Host/" + strThirdLabel + "/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDeviceId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * Builds the same paging request as the three-argument getList under any second label. The
     * labels from the resource are added first as empty elements, ahead of Total, Offset, Ln and
     * Err.
     */
    public static byte[] getList(String strDeviceId, int s32Offset, String strSecondLabel,
                                 String strThirdLabel, int mapLabelId) {
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            Context mContext = MaApplication.getContext();
            String[] arrayLabel = mContext.getResources().getStringArray(mapLabelId);
            for (int i = 0; i < arrayLabel.length; i++) {
                setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/"
                        + arrayLabel[i]);
            }
            setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
            setXmlNodeValue(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset",
                    "S32,0,0|" + s32Offset);
            setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
            setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDeviceId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * Builds /Root/Host/SetByWay with Pos as S32,1,1| followed by s32Pos and En as BOL| followed
     * by byen exactly as given. setBolValue and getResultBoolValue use T and F for this type.
     */
    public static byte[] setByway(String strDeviceId, int s32Pos, String byen) {
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            setXmlNodeValue(document, "/Root/Host/SetByWay/Pos", "S32,1,1|" + s32Pos);
            setXmlNodeValue(document, "/Root/Host/SetByWay/En", "BOL|" + byen);
            setXmlNodeEmpty(document, "/Root/Host/SetByWay/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDeviceId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * 解析获取分页数据的多路响应消息
     *
     * @return StructMuxList 数据结构体
     */
    public static StructMuxList parseListDataThirdLabel(Document document, String strSecondLabel, String strThirdLabel) {
        // Treats each row L0 to L(n-1) as a single text value and appends the raw text of its
        // first child, type prefix included, to the string list. Missing rows are skipped, so the
        // list can be shorter than the count, while an empty row adds null. Null arguments give
        // null.
        StructMuxList stData = null;
        if (document == null || strSecondLabel == null || strThirdLabel == null) {
            return null;
        }
        stData = new StructMuxList();
        // 获取Total
        Node nodeTotal = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
        if (null != nodeTotal) {
            stData.setTotal(getS32Result(nodeTotal));
        }
        // 获取Offset
        Node nodeOffset = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset");
        if (null != nodeOffset) {
            stData.setOffset(getS32Result(nodeOffset));
        }
        // 获取Ln
        Node nodeLn = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
        if (null != nodeLn) {
            int count = getS32Result(nodeLn);
            for (int i = 0; i < count; i++) {
                Node node = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/L" + i);
                if (null != node) {
                    String strData = null;
                    if (null != node.getFirstChild()) {
                        strData = node.getFirstChild().getNodeValue();
                    }
                    stData.getListStringData().add(strData);
                }
            }
        }
        // 获取Err
        Node nodeErr = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
        if (null != nodeErr) { // 需要文本内容
            // Err is kept as text through getResult, for example 00, and is null when Err is empty
            // or malformed.
            stData.setStrErrNum(getResult(nodeErr));
        }
        return stData;
    }

    /**
     * 解析获取分页数据的多路响应消息
     *
     * @return StructMutilList 数据结构体
     */
    public static StructMutilList parseMultilList(Document document, String strThirdLabel) {
        // Host-only variant of the three-argument parseMultilList: parseNodeList turns each row L0
        // to L(n-1) into a map from child name to raw text. The list is set only when Ln exists,
        // Total and Offset are set only when present, and missing rows are skipped.
        StructMutilList stList = new StructMutilList();
        List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();

        Node nodeTotal = getNode(document, "/Root/Host/" + strThirdLabel + "/Total");
        if (null != nodeTotal) {
            stList.setTotal(getS32Result(nodeTotal));
        }

        Node nodeOffset = getNode(document, "/Root/Host/" + strThirdLabel + "/Offset");
        if (null != nodeOffset) {
            stList.setOffset(getS32Result(nodeOffset));
        }


        Node listN = getNode(document, "/Root/Host/" + strThirdLabel + "/Ln");
        if (null != listN) {

            int s32Count = getS32Result(listN);

            for (int i = 0; i < s32Count; i++) {
                NodeList zoneList = XmlDevice.getNodeList(document, "/Root/Host/" + strThirdLabel + "/L" + i);
                if (null != zoneList) {
                    HashMap<String, String> mapLabel = parseNodeList(zoneList);
                    listZone.add(mapLabel);
                }
            }
            stList.setList(listZone);
        }
        // 获取Err
        Node nodeErr = getNode(document, "/Root/Host/" + strThirdLabel + "/Err");
        if (null != nodeErr) { // 需要文本内容
            stList.setErrNo(getResult(nodeErr));
        }

        return stList;
    }

    /**
     * Maps every node in the list to the node value of its first child, or to null when it has
     * none. Non-element nodes are included as well, under names such as #text.
     */
    public static HashMap<String, String> parseNodeList(NodeList nodelist) {
        HashMap<String, String> mapHabel = new HashMap<String, String>();
        for (int i = 0; i < nodelist.getLength(); i++) {
            String firstNodeLabel = nodelist.item(i).getNodeName();

            String firstNodeValue = null;
            if (null != nodelist.item(i).getFirstChild()) {
                firstNodeValue = nodelist.item(i).getFirstChild().getNodeValue();
            }
            mapHabel.put(firstNodeLabel, firstNodeValue);
        }
        return mapHabel;
    }

    /**
     * @param xmlInput
     *            EnuRet
     * @return ENU 类型的枚举项, 非ENU类型返回 null
     */
    public static String[] getEnumResultArray(String xmlInput) {
        // Returns the options of an ENU value, so ENU,Off,On,Auto|On gives Off, On, Auto. The text
        // must have exactly one bar and a non-empty selection, since ENU,Off,On| splits into one
        // part. The first prefix field must be ENU and at least one option must follow; anything
        // else gives null.
        if (null != xmlInput && !xmlInput.equals("")) {
            String[] strNumArray = xmlInput.split("\\|");
            if (strNumArray.length == 2) {
                String[] strText = strNumArray[0].split(",");
                if (null != strText && strText.length > 1) {
                    if (null != strText[0] && strText[0].equals("ENU")) {
                        String[] strValue = new String[strText.length - 1];
                        for (int i = 0; i < strValue.length; i++) {
                            strValue[i] = strText[i + 1];
                        }
                        return strValue;
                    }
                }
            }
        }
        return null;
    }


    /**
     * @param xmlInput
     *            EnuRet
     * @return 文本的位置--作为item 的值存在
     */
    public static int getEnumSelectPos(String xmlInput) {
        // Returns the zero-based position of the selected value among the options. For
        // ENU,Off,On,Auto|On the match is at prefix index 2, giving 1. Returns -1 when the
        // selection is not among the options, the value is not ENU, or there is no selection.
        if (null != xmlInput && !xmlInput.equals("")) {
            String[] strNumArray = xmlInput.split("\\|");
            if (strNumArray.length == 2) {
                String SelectString = strNumArray[1];
                String[] strText = strNumArray[0].split(",");
                if (null != SelectString && null != strText && strText.length > 1) {
                    if (null != strText[0] && strText[0].equals("ENU")) {
                        // 注意这个位置 0 下标的位置实际上是类型
                        for (int i = 1; i < strText.length; i++) {
                            if (null != strText[i] && strText[i].equals(SelectString)) {
                                return i - 1;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns null when /Root/second/third is absent. Otherwise it combines the header map from
     * parseThird, the string list from parseListDataThirdLabel and the numeric error from
     * getErrNo. parseThird picks the first second-level and third-level elements by position, not
     * by the labels given here, so the header map describes the labelled element only when that
     * element comes first.
     */
    public static StructMuxData parseMuxData(Document document, String strSecondLabel,
                                             String strThirdLabel) {
        StructMuxData data = null;
        Node listN = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel);
        if (null != listN) {
            data = new StructMuxData();
            HashMap<String, String> mHabel = parseThird(document);
            if (null != mHabel) {
                data.setMapLabel(mHabel);
            }
            StructMuxList mList = parseListDataThirdLabel(document, strSecondLabel, strThirdLabel);
            data.setmListData(mList);
            Node nodeErr = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");

            if (null != nodeErr) { // 获取错误号
                data.setM_ErrNo(getErrNo(nodeErr));
            }
        }
        return data;
    }

    /***
     * 获取类型前缀中逗号后面的值
     */
    public static String getStringTypeValue(String inputStr) {
        // Returns the field after the comma only when the type part has exactly two fields:
        // STR,32|abc gives 32, while BOL|T and S32,0,99|5 give null. Text without a bar is treated
        // as a bare type part.
        String strValue = null;
        if (null != inputStr) {
            String[] strUnit = inputStr.split("\\|");
            if (strUnit.length == 2 || strUnit.length == 1) {
                String[] strUnitInputStr = strUnit[0].split(",");
                if (strUnitInputStr.length == 2) {
                    strValue = strUnitInputStr[1];
                }
            }
        }
        return strValue;
    }

    /***
     * 判断当前目标xml
     */
    public static boolean parseReqIsSuccess(StructDocument mDocument) {
        // Unwraps the DOM document and applies the Document overload.
        Document mDoc = mDocument.getDocument();
        return parseReqIsSuccess(mDoc);
    }

    /***
     * 判断当前目标xml
     */
    public static boolean parseReqIsSuccess(Document document) {
        // Success means the value part of the Err element is 00, where Err is looked up under the
        // first third-level element, found by position through parseThird. A missing Err, an empty
        // Err, any other code and a null document all give false.
        boolean isSuccess = false;
        if (null != document) {
            HashMap<String, String> map = parseThird(document);
            String strErr = getLabelResult(map.get("Err"));
            if (!TextUtils.isEmpty(strErr) && strErr.equals("00")) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /***
     * 根据值提示toast
     */
    public static void showXmlResultToastTips(StructDocument mDocument) {
        // Unwraps the DOM document and shows the matching tip.
        Document mDoc = mDocument.getDocument();
        showXmlResultToastTips(mDoc);
    }

    /***
     * 根据值提示toast
     */
    public static void showXmlResultToastTips(Document document) {
        // Uses the same success test as parseReqIsSuccess, so a null document or a missing Err
        // shows the failure text.
        if (parseReqIsSuccess(document)) {
            ToastUtil.showTips(R.string.all_ctrl_success);
        } else {
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    }

    /**
     * 解析获取分页数据的多路响应消息的STS列表类型
     *
     * @return StructSettingListString 数据结构体
     */
    public static StructSettingListString parseGetListType(Document doc, String strThirdNodeName) {
        // Returns null for a null or empty name, and when /Root/Host/name is missing. Rows are
        // stored as their value parts through getResult, so an empty or missing row adds null.
        StructSettingListString stSettingListString = null;
        if (strThirdNodeName == null || strThirdNodeName.length() == 0) {
            return null;
        }
        Node listN = getNode(doc, "/Root/Host/" + strThirdNodeName);
        if (listN != null) {
            stSettingListString = new StructSettingListString();
            // 获取Total
            Node Total = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Total");
            if (null != Total) {
                stSettingListString.setTotal(getS32Result(Total));
            }

            // 获取Offset
            int s32PosOffset = 0;
            Node Offset = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Offset");
            if (null != Offset) {
                // 设置请求的pos 的偏移值
                s32PosOffset = getS32Result(Offset);
            }
            // 设置当前回复的数据是从哪里开始偏移的
            stSettingListString.setOffset(s32PosOffset);

            // 获取列表节点
            Node Ln = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Ln");
            // With Total 25, Offset 0 and Ln 10, 10 + 0 is below 25, so another page is due and
            // the stored offset becomes 10. With Offset 20 and Ln 5, 25 is not below 25, so paging
            // stops and the offset stays 20. A missing Ln leaves the continue flag unset.
            if (null != Ln) {
                int s32Count = getS32Result(Ln);
                // 判断当前是否要请求下一个分页
                // 当前分页请求的Pos + Count
                if (s32Count + s32PosOffset < stSettingListString.getTotal()) {
                    // 以后有需要请求的内容
                    stSettingListString.setM_bReqContinue(true);
                    // 设置当前Tag已保存的Pos 偏移量
                    stSettingListString.setOffset(s32PosOffset + s32Count);

                } else {
                    stSettingListString.setM_bReqContinue(false);
                }
                // 遍历列表数据
                for (int i = 0; i < s32Count; i++) {
                    Node nodeL = getNode(doc, "/Root/Host/" + strThirdNodeName + "/L" + i);
                    String strContent = getResult(nodeL);
                    stSettingListString.getList().add(strContent);

                }
            }
            // 获取Err
            Node nodeErr = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Err");
            if (null != nodeErr) { // 需要文本内容
                // Err is converted to an int through getErrNo, so 00 gives 0 and a missing value
                // gives -1.
                stSettingListString.setErrNum(getErrNo(nodeErr));
            }
        }
        return stSettingListString;

    }

    /**
     * 获取电话号码列表
     */
    public static byte[] getPhone(String strDevId, int offSet) {
        // Requests /Root/Host/GetPhone with the labels from the GetPhoneLabel resource, in array
        // order. The label named Offset receives S32,0,0| followed by offSet, and every other
        // label is empty. When the array has no Offset label, no offset is sent.
        byte[] bytBuffer = null;
        try {
            Context mContext = MaApplication.getContext();
            String[] arrayLabel = mContext.getResources().getStringArray(
                    R.array.GetPhoneLabel);
            Document document = getDocument();

            for (int i = 0; i < arrayLabel.length; i++) {
                if (arrayLabel[i].equals("Offset")) {
                    setXmlNodeValue(document, "/Root/Host/GetPhone/Offset", "S32,0,0|" + offSet);
                } else {
                    setXmlNodeEmpty(document, "/Root/Host/GetPhone/" + arrayLabel[i]);
                }
            }
            setXmlNodeEmpty(document, "/Root/Host/GetPhone/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytBuffer;
    }

    /**
     * 解析无线设置的
     *
     */
    public static StructSettingWireless parseWireless(Document doc,
                                                      String strThirdNodeName, boolean bIsWifiSwitchScan) {
        Node listN;
        StructSettingWireless wireless;
        // Returns null for a null name, or when /Root/Host/name is missing, and otherwise reads
        // the paged list. Unlike parseGetListType, it stores the offset only when an Offset
        // element exists.
        if (strThirdNodeName == null) {
            return null;
        }
        listN = getNode(doc, "/Root/Host/" + strThirdNodeName);
        if (listN != null) {
            wireless = new StructSettingWireless();
            // 获取Total
            Node Total = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Total");
            if (null != Total) {
                wireless.setTotal(getS32Result(Total));
            }

            // 获取Offset
            int s32PosOffset = 0;
            Node Offset = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Offset");
            if (null != Offset) {
                s32PosOffset = getS32Result(Offset);
                // 设置当前已经获取的列表数据偏移到哪个位置
                wireless.setOffset(s32PosOffset);
            }

            // 获取列表节点
            Node Ln = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Ln");
            if (null != Ln) {
                int s32Count = getS32Result(Ln);
                // 判断当前是否有下一个分页
                // 当前分页请求的Pos + Count
                if (s32Count + s32PosOffset < wireless.getTotal()) {
                    // Applies the same paging rule as parseGetListType: paging continues while
                    // offset plus count is below Total, and the stored offset advances by the
                    // count.
                    wireless.setIsReqContinue(true);
                    wireless.setOffset(s32PosOffset + s32Count);

                } else {
                    wireless.setIsReqContinue(false);
                }
                // 遍历列表数据
                for (int i = 0; i < s32Count; i++) {
                    // Plain mode stores the value part of each row. Switch-scan mode reads the Num
                    // and Mac children of each row instead.
                    if (false == bIsWifiSwitchScan) {
                        Node nodeL = getNode(doc, "/Root/Host/" + strThirdNodeName + "/L" + i);
                        if (nodeL != null) {
                            wireless.getList().add(getResult(nodeL));
                            // Both range helpers split on commas and the bar, so a row of
                            // S32,0,99|5 gives a maximum of 99 and a minimum of 0. They are
                            // overwritten on every row, so the struct keeps the range of the last
                            // row. A non-numeric field at either position throws
                            // NumberFormatException out of this method.
                            wireless.setNumMaxLen(getResultMaxValue(nodeL));
                            wireless.setNumMinLen(getResultMinValue(nodeL));
                        }
                    } else {
                        NodeList nodeList = XmlDevice.getNodeList(doc, "/Root/Host/" + strThirdNodeName
                                + "/L" + i);
                        if (null != nodeList) {
                            int s32Position = 0;
                            String strMacAddr = null;
                            // Num supplies the position and Mac supplies its value part. A row
                            // missing either one passes 0 or null to addWifiSwitch.
                            for (int j = 0; j < nodeList.getLength(); j++) {
                                if (nodeList.item(j).getNodeName().equals("Num")) {
                                    s32Position = XmlDevice.getS32Result(nodeList.item(j));
                                } else if (nodeList.item(j).getNodeName().equals("Mac")) {
                                    strMacAddr = XmlDevice.getResult(nodeList.item(j));
                                }
                            }
                            wireless.addWifiSwitch(strMacAddr, s32Position);
                        }
                    }
                }
            }
            // 获取Err
            Node nodeErr = getNode(doc, "/Root/Host/" + strThirdNodeName + "/Err");
            if (null != nodeErr) { // 需要文本内容
                // Err is parsed as an int through getS32Result, so 00 and a missing or non-numeric
                // code all give 0.
                wireless.setErrNo(getS32Result(nodeErr));
            }

        } else {
            wireless = null;
        }
        return wireless;
    }

    /**
     * 解析无线设置的自动获取数据
     *
     */
    public static StructSettingWirelessAutoCode parseWlsStudy(Document doc) {
        // Returns null when /Root/Host/WlsStudy is missing. Otherwise it copies Type and Num as
        // ints, Code as its value part together with its declared length, and Err as an int, where
        // 00 gives 0.
        Node listN;
        StructSettingWirelessAutoCode autoCode;

        listN = getNode(doc, "/Root/Host/WlsStudy");
        if (listN != null) {
            autoCode = new StructSettingWirelessAutoCode();
            // 获取Code的类型
            Node Type = getNode(doc, "/Root/Host/WlsStudy/Type");
            if (null != Type) {
                autoCode.setType(getS32Result(Type));
            }
            // 获取当前的设置的位置
            Node Num = getNode(doc, "/Root/Host/WlsStudy/Num");
            if (null != Num) {
                autoCode.setPosition(getS32Result(Num));
            }
            // 获取当前返回的字符结果的值
            Node Code = getNode(doc, "/Root/Host/WlsStudy/Code");
            if (null != Code) {
                autoCode.setCode(getResult(Code));
                // STR,16|abc gives a code of abc and a maximum length of 16, which is the declared
                // field, not the length of the text.
                autoCode.setCodeMaxLen(getResultStrLen(Code));

            }

            Node nodeErr = getNode(doc, "/Root/Host/WlsStudy/Err");
            if (null != nodeErr) { // 需要文本内容
                autoCode.setErrNo(getS32Result(nodeErr));
            }

        } else {
            autoCode = null;
        }
        return autoCode;
    }

    /**
     * 解析错误号
     * 如果没有解析到 0
     * @param doc Xml 格式数据
     * @param strThirdNo
     * @return 错误号
     */
    public static int parseErrNo(Document doc,String strSecondNodeName, String strThirdNo) {
        // Reads /Root/second/third/Err as an int. Because 00 and a non-numeric code also give 0, a
        // result of 0 does not by itself mean success.
        Node listN;
        int nErrNo = 0;
        listN = getNode(doc, "/Root/"+ strSecondNodeName+"/" + strThirdNo);
        if (listN != null) {
            // 获取错误号
            Node nodeErr = getNode(doc, "/Root/"+ strSecondNodeName+"/" + strThirdNo +"/Err");
            if (null != nodeErr) {
                nErrNo = getS32Result(nodeErr);
            }
        }
        return nErrNo;
    }

    /**
     * 设置无线保存的XML 内容
     */
    public static byte[] setWirelessSave(String strDeviceId, StructSettingWirelessAutoCode stWljCode) {
        // Builds /Root/Host/WlsSave with Type as TYP,NO| followed by the type, Num as S32,1,1|
        // followed by the position, Code when present, an empty Err, and then DevId. stWljCode
        // must not be null.
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            // 设置WlsSave 的类型
            setXmlNodeValue(document, "/Root/Host/WlsSave/Type", "TYP,NO|" + stWljCode.getType());

            // 设置当前的位置
            setXmlNodeValue(document, "/Root/Host/WlsSave/Num", "S32,1,1|" + stWljCode.getPosition());
            // 设置内容
            if (stWljCode.getCode() != null) {
                // The length written here is the code's character count from String.length, while
                // setStrValue writes a byte count; the two agree for ASCII codes.
                setXmlNodeValue(document, "/Root/Host/WlsSave/Code", "STR,"
                        + stWljCode.getCode().length() + "|" + stWljCode.getCode());
            }

            setXmlNodeEmpty(document, "/Root/Host/WlsSave/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDeviceId));

            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * 构建无线系统设置的当前Tag 数据
     * @param strDeviceId 设备ID
     * @param strTag 当前Tag 的值
     * @param position 当前设备的位置
     * @param strContent 无线码
     * @return  构建的数据
     */
    public static byte[] setWireless(String strDeviceId, String strTag,
                                     int position, String strContent) {
        // Returns null without building anything when strTag is null. The tag element sits
        // directly under /Root/Host and gets Pos as S32,1,1| followed by position. Code is written
        // only when strContent is not null, using its character count as the length.
        byte[] bytBuffer = null;
        if (strTag == null) {
            return null;
        }
        try {
            Document document = getDocument();
            // 设置Tag 的Pos
            setXmlNodeValue(document, "/Root/Host/" + strTag + "/Pos", "S32,1,1|" + position);
            // 设置Code
            if (strContent != null) {
                setXmlNodeValue(
                        document,
                        "/Root/Host/" + strTag + "/Code",
                        "STR," + strContent.length() + "|" + strContent);
            }
            // 设置空的错误节点
            setXmlNodeEmpty(document, "/Root/Host/" + strTag + "/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDeviceId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * 获取Sendby 数据
     * @param strDeviceId 设备ID
     * @param strNum Cid 号码
     * @return 构建的数据
     */
    public static byte[] getSendby(String strDeviceId, String strNum) {
        // Labels come from the GetSendbyLabel resource, in array order. The Cid label gets a STR
        // value with strNum's character count when strNum is not null. Every other label, and Cid
        // when strNum is null, is left empty.
        byte[] bytBuffer = null;
        try {
            Context mContext = MaApplication.getContext();
            String[] arrayLabel = mContext.getResources().getStringArray(R.array.GetSendbyLabel);
            Document document = getDocument();

            for (int i = 0; i < arrayLabel.length; i++) {
                if (arrayLabel[i].equals("Cid") && strNum != null) {
                    setXmlNodeValue(document, "/Root/Host/GetSendby/Cid", "STR," + strNum.length() + "|" + strNum);
                } else {
                    setXmlNodeEmpty(document, "/Root/Host/GetSendby/" + arrayLabel[i]);
                }
            }
            setXmlNodeEmpty(document, "/Root/Host/GetSendby/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDeviceId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * 请求主机重启
     */
    public static byte[] reqRebootHost(String strDevId) {
        // Builds /Root/Host/Reset with Ret set to BOL|T and an empty Err, followed by DevId.
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            setXmlNodeValue(document, "/Root/Host/Reset/Ret", "BOL|T");
            setXmlNodeEmpty(document, "/Root/Host/Reset/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * 扫描当前无线开关设备
     */
    public static byte[] scanWirelessSwitch(String strDevId) {
        // Only an empty Err is placed under SwScan, so SwScan exists purely as its container;
        // DevId follows it under Root.
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            setXmlNodeEmpty(document, "/Root/Host/SwScan/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * 设置当前的无线开关学习数据
     * @param strDevId 设备ID
     * @param ennable 是否开始学习
     */
    public static byte[] startFskWirelessStudy(String strDevId, boolean ennable) {
        // Study is BOL|T to start and BOL|F to stop, the same encoding that setBolValue produces.
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            setXmlNodeValue(document, "/Root/Host/FskStudy/Study", "BOL|"
                    + ((ennable) ? "T" : "F"));
            setXmlNodeEmpty(document, "/Root/Host/FskStudy/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * 获取FSK無線設備列表
     */
    public static StructFskWirelessDev parseFskWirelessDevList(Document doc) {
        // Returns null when /Root/Host/GetWlsList is missing. Otherwise it reads Total, Offset and
        // Ln with the same paging rule as parseGetListType, then one device per row, and keeps Err
        // as text through getResult.
        StructFskWirelessDev mDev;
        Node listN;
        // 得到当前的节点 GetWlsList
        listN = getNode(doc, "/Root/Host/GetWlsList");
        if (listN != null) {
            mDev = new StructFskWirelessDev();
            // 获取总数
            Node Total = getNode(doc, "/Root/Host/GetWlsList/Total");
            if (null != Total) {
                mDev.setS32total(getS32Result(Total));
            }
            // 获取offset
            int s32Offset = 0;
            Node Offset = getNode(doc, "/Root/Host/GetWlsList/Offset");
            if (null != Offset) {
                s32Offset = getS32Result(Offset);
                mDev.setS32ReqOffset(s32Offset);
            }

            // 获取列表节点
            Node Ln = getNode(doc, "/Root/Host/GetWlsList/Ln");
            if (Ln != null) {
                int s32Count = getS32Result(Ln);
                if (s32Count + s32Offset < mDev.getS32total()) {
                    mDev.setbReqContinue(true);
                    mDev.setS32ReqOffset(s32Offset + s32Count);

                } else {
                    mDev.setbReqContinue(false);
                }
                // 根据Count 获取数据
                for (int i = 0; i < s32Count; i++) {
                    // Defaults for fields a row lacks: type 0, code null and position -1.
                    int type = 0;
                    String code = null;
                    int s32Pos = -1;
                    NodeList nodeList = XmlDevice.getNodeList(doc,
                            "/Root/Host/GetWlsList/L" + i);
                    // getNodeList returns the children of row L-i, so each child is matched by
                    // name, and Code is reduced to its value part.
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        if (nodeList.item(j).getNodeName().equals("Num")) {
                            s32Pos = XmlDevice.getS32Result(nodeList.item(j));
                        } else if (nodeList.item(j).getNodeName().equals("Code")) {
                            code = XmlDevice.getResult(nodeList.item(j));
                        } else if (nodeList.item(j).getNodeName().equals("Type")) {
                            type = XmlDevice.getS32Result(nodeList.item(j));
                        }
                    }
                    mDev.addFskWirelessDev(type, code, s32Pos);
                }
            }
            // 获取Err
            Node nodeErr = getNode(doc, "/Root/Host/GetWlsList/Err");
            if (null != nodeErr) { // 需要文本内容
                mDev.setStrErrNo(getResult(nodeErr));
            }

        } else {
            mDev = null;
        }
        return mDev;
    }

    /**
     * 解析FSK 無線開關學習的數據的結果
     */
    public static StructSettingWirelessAutoCode parseFskWlsStudy(Document doc) {
        // Returns null when /Root/Host/FskStudy is missing. Otherwise it copies Status, Type and
        // Num as ints and Code with its declared length, each only when present.
        Node listN;
        StructSettingWirelessAutoCode autoCode;

        listN = getNode(doc, "/Root/Host/FskStudy");
        if (listN != null) {
            autoCode = new StructSettingWirelessAutoCode();
            // 获取Code Status
            Node Status = getNode(doc, "/Root/Host/FskStudy/Status");
            if (null != Status) {// 有数据存在
                autoCode.setStatus(getS32Result(Status));
            }
            // 获取type 类型
            Node Type = getNode(doc, "/Root/Host/FskStudy/Type");
            if (null != Type) {// 有数据存在
                autoCode.setType(getS32Result(Type));
            }
            // 获取当前Num
            Node Num = getNode(doc, "/Root/Host/FskStudy/Num");
            if (null != Num) {// 有数据存在
                autoCode.setPosition(getS32Result(Num));
            }
            // 获取Code
            Node Code = getNode(doc, "/Root/Host/FskStudy/Code");
            if (null != Code) {// 有数据存在
                autoCode.setCode(getResult(Code));
                autoCode.setCodeMaxLen(getResultStrLen(Code));

            }
            // 获取错误显示的内容
            Node nodeErr = getNode(doc, "/Root/Host/FskStudy/Err");
            // The error is reduced to two values: 00 gives 0, while any other code, an empty value
            // or a missing Err gives -1. The actual error number is not kept.
            if (null != nodeErr && null != getResult(nodeErr)) {// 需要文本内容
                if (getResult(nodeErr).equals("00")) {
                    autoCode.setErrNo(0);
                } else {
                    autoCode.setErrNo(-1);
                }
            } else {
                autoCode.setErrNo(-1);
            }
        } else {
            autoCode = null;
        }
        return autoCode;
    }

    /**
     * 删除指定位置的設備
     * @param strDevId 设备id 号码
     * @param loc 删除的位置
     */
    public static byte[] deleteFskWirelessDev(String strDevId, int loc) {
        byte[] bytBuffer = null;
        try {
            Document document = getDocument();
            // Num declares the range 0 to 99 in its type part, so a loc of 3 gives S32,0,99|3.
            setXmlNodeValue(document, "/Root/Host/DelWlsDev/Num", "S32,0,99|" + loc);
            setXmlNodeEmpty(document, "/Root/Host/DelWlsDev/Err");
            setXmlNodeValue(document, "/Root/DevId", setStrValue(strDevId));
            bytBuffer = getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * 构建设备关机命令
     *
     * @param strDevId 设备ID
     * @return 构建的数据
     */
    public static byte[] hostShutDown(String strDevId) {
        byte[] bytBuffer = null;
        try {
            Document xmldoc = XmlDevice.getDocument();

            // ShutDown carries only an empty Err, and DevId follows it under Root.
            XmlDevice.setXmlNodeEmpty(xmldoc, "/Root/Host/ShutDown/Err");
            XmlDevice.setXmlNodeValue(xmldoc, "/Root/DevId", XmlDevice.setStrValue(strDevId));
            bytBuffer = XmlDevice.getXml(new DOMSource(xmldoc.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * 獲取當前FSK 無線設備的狀況
     *
     * @param strDevId 设备ID
     * @param s32Pos 设备位置
     */
    public static byte[] getFskSingleDevStatus(String strDevId, int s32Pos) {
        byte[] bytBuffer = null;

        try {
            Document xmldoc = XmlDevice.getDocument();
            // Num carries the device position as S32,0,99| followed by s32Pos. Bat, Tamp and
            // Status are sent empty, and each element is created in the order listed.
            XmlDevice.setXmlNodeValue(xmldoc, "/Root/Host/GetWlsStatus/Num", "S32,0,99|" + s32Pos);
            XmlDevice.setXmlNodeEmpty(xmldoc, "/Root/Host/GetWlsStatus/Bat");
            XmlDevice.setXmlNodeEmpty(xmldoc, "/Root/Host/GetWlsStatus/Tamp");
            XmlDevice.setXmlNodeEmpty(xmldoc, "/Root/Host/GetWlsStatus/Status");
            XmlDevice.setXmlNodeEmpty(xmldoc, "/Root/Host/GetWlsStatus/Err");
            XmlDevice.setXmlNodeValue(xmldoc, "/Root/DevId", XmlDevice.setStrValue(strDevId));
            bytBuffer = XmlDevice.getXml(new DOMSource(xmldoc.getDocumentElement())).getBytes(
                    "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;

    }

    /**
     * 设置label以相应顺序
     * @param strSecondLabel 第二个label
     * @param strThirdLabel 第三个label
     * @param mapLabel 数据label
     * @param arrayLabel label 顺序
     * @return 数据
     */
    public static byte[] setSimpleParaOrderly(String strSecondLabel, String strThirdLabel,
                                              HashMap<String, String> mapLabel, String[] arrayLabel) {
        // Writes exactly the labels in arrayLabel, in array order, so unlike setSimplePara the
        // element order is fixed. A label with no map entry or a null value becomes an empty
        // element, and map keys that are not in arrayLabel are ignored. A null map makes every
        // label empty, and arrayLabel must not be null.
        byte[] bytBuffer = null;
        try {
            Document document = XmlDevice.getDocument();
            for (int i = 0; i < arrayLabel.length; i++) {
                if (mapLabel == null || mapLabel.get(arrayLabel[i]) == null) {
                    XmlDevice.setXmlNodeEmpty(document,
                            "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + arrayLabel[i]);
                } else {
                    XmlDevice.setXmlNodeValue(document,
                            "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + arrayLabel[i],
                            mapLabel.get(arrayLabel[i]));
                }
            }
            XmlDevice.setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                    + "/Err");
            bytBuffer = XmlDevice.getXml(new DOMSource(document.getDocumentElement()))
                    .getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * Performs the same ordered build as the overload above, followed by /Root/DevId holding
     * strDeviceId as a STR value.
     */
    public static byte[] setSimpleParaOrderly(String strDeviceId, String strSecondLabel,
                                              String strThirdLabel, HashMap<String, String> mapLabel, String[] arrayLabel) {
        byte[] bytBuffer = null;
        try {
            Document document = XmlDevice.getDocument();
            for (int i = 0; i < arrayLabel.length; i++) {
                if (mapLabel == null || mapLabel.get(arrayLabel[i]) == null) {
                    XmlDevice.setXmlNodeEmpty(document,
                            "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + arrayLabel[i]);
                } else {
                    XmlDevice.setXmlNodeValue(document,
                            "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + arrayLabel[i],
                            mapLabel.get(arrayLabel[i]));
                }
            }
            XmlDevice.setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                    + "/Err");
            XmlDevice.setXmlNodeValue(document, "/Root/DevId", setStrValue(strDeviceId));
            bytBuffer = XmlDevice.getXml(new DOMSource(document.getDocumentElement()))
                    .getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytBuffer;
    }

    /**
     * Returns a new map limited to the keys in saveLabel that the input contains, with each value
     * passed through trimXmlTextLen. Entries whose value is null are dropped. A null saveLabel
     * gives an empty map. The input map is not changed, and it must not be null when saveLabel has
     * entries.
     */
    public static HashMap<String, String> trimXmlData(HashMap<String, String> hmDataInput,
                                                      String[] saveLabel) {
        HashMap<String, String> hmDataOut = new HashMap<String, String>();
        if (saveLabel != null) {
            for (int i = 0; i < saveLabel.length; i++) {
                if (hmDataInput.containsKey(saveLabel[i])) {

                    String strXmlVal = hmDataInput.get(saveLabel[i]);
                    strXmlVal = trimXmlTextLen(strXmlVal);
                    if (strXmlVal != null) {
                        hmDataOut.put(saveLabel[i], strXmlVal);
                    }
                }
            }
        }
        return hmDataOut;
    }

    /**
     * 重新组合当前数据
     */
    public static String trimXmlTextLen(String strXmlInput) {
        // Recomputes the length field of text-like types to match the value's byte count in the
        // platform default charset. STR,2|hello becomes STR,5|hello, and STR,8| becomes STR,0|.
        // Types other than MAC, IPA, STR, PWD, GBA and UTF are returned unchanged, as is text with
        // more than one bar; null stays null.
        String strOut = strXmlInput;
        if (strXmlInput == null) {
            strOut = null;
        } else {
            String[] strArrayTmp = strXmlInput.split("\\|");

            String[] arrayPara = null;

            // A missing value part, whether from text with no bar or from a trailing bar dropped
            // by split, is treated as an empty value.
            if (strArrayTmp.length == 1) {
                arrayPara = new String[2];
                arrayPara[0] = strArrayTmp[0];
                arrayPara[1] = "";
            } else if (strArrayTmp.length == 2) {
                arrayPara = strArrayTmp;
            } else {
                return strOut;
            }
            // 有类型
            String[] arrayType = arrayPara[0].split(",");
            if (arrayType.length > 0) {
                // 对这些类型进行格式化
                if (arrayType[0].equals("MAC") || arrayType[0].equals("IPA")
                        || arrayType[0].equals("STR") || arrayType[0].equals("PWD")
                        || arrayType[0].equals("GBA") || arrayType[0].equals("UTF")) {
                    // Only the type name is kept from the prefix, so any extra fields are dropped:
                    // STR,1,2|ab becomes STR,2|ab.
                    strOut = arrayType[0] + "," + arrayPara[1].getBytes().length + "|"
                            + arrayPara[1];
                } else {
                    strOut = strXmlInput;
                }

            }
        }
        return strOut;
    }

    /**
     * 解析获取分页数据的多路响应消息
     *
     * @return StructMutilList 数据结构体
     */
    public static StructMutilList parseMultilList(Document document, String strSecondLabel,
                                                  String strThirdLabel) {
        // General form of the Host-only parseMultilList. Total, Offset and Ln are read under
        // /Root/second/third, each row L0 to L(n-1) becomes a map from child names to raw text,
        // and Err is kept as text through getResult. Missing rows are skipped.
        StructMutilList stList = new StructMutilList();
        List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();

        Node nodeTotal = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                + "/Total");
        if (null != nodeTotal) {
            stList.setTotal(getS32Result(nodeTotal));
        }

        Node nodeOffset = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                + "/Offset");
        if (null != nodeOffset) {
            stList.setOffset(getS32Result(nodeOffset));
        }


        Node listN = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
        if (null != listN) {

            int s32Count = getS32Result(listN);

            for (int i = 0; i < s32Count; i++) {
                NodeList zoneList = XmlDevice.getNodeList(document, "/Root/" + strSecondLabel + "/"
                        + strThirdLabel + "/L" + i);
                if (null != zoneList) {

                    HashMap<String, String> mapLabel = parseNodeList(zoneList);

                    if (null != mapLabel) {
                        listZone.add(mapLabel);
                    }
                }
            }
            stList.setList(listZone);
        }
        // 获取Err
        Node nodeErr = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
        if (null != nodeErr) { // 需要文本内容
            stList.setErrNo(getResult(nodeErr));
        }

        return stList;
    }

    /**
     * 解析获取分页数据的多路响应消息的info数据
     *
     * @return StructMuxList 数据结构体
     */
    public static StructMuxList parseListDataFourLabel(Document document, String strSecondLabel,
                                                       String strThirdLabel) {
        // Works like parseListDataThirdLabel, but each row becomes a map of its children's raw
        // text instead of a single string, stored in the struct's map list. Null arguments give
        // null.
        StructMuxList stData = null;
        if (document == null || strSecondLabel == null || strThirdLabel == null) {
            return null;
        }
        List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();
        stData = new StructMuxList();
        // 获取Total
        Node nodeTotal = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                + "/Total");
        if (null != nodeTotal) {
            stData.setTotal(getS32Result(nodeTotal));
        }
        // 获取Offset
        Node nodeOffset = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                + "/Offset");
        if (null != nodeOffset) {
            stData.setOffset(getS32Result(nodeOffset));
        }
        // 获取Ln
        Node nodeLn = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
        if (null != nodeLn) {
            int count = getS32Result(nodeLn);
            for (int i = 0; i < count; i++) {
                NodeList nodeList = XmlDevice.getNodeList(document, "/Root/" + strSecondLabel + "/"
                        + strThirdLabel + "/L" + i);
                if (null != nodeList) {
                    HashMap<String, String> mapLabel = parseNodeList(nodeList);
                    if (null != mapLabel) {
                        listZone.add(mapLabel);
                    }
                }
            }
            stData.setListMapLabelData(listZone);
        }
        // 获取Err
        Node nodeErr = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
        if (null != nodeErr) { // 需要文本内容
            stData.setStrErrNum(getResult(nodeErr));
        }
        return stData;
    }

    public static StructMuxData parseMuxDataFour(Document document, String strSecondLabel,
                                                 String strThirdLabel) {
        // Works like parseMuxData, except that the list comes from parseListDataFourLabel, so its
        // rows are maps. The header map again comes from parseThird, which picks elements by
        // position.
        StructMuxData data = null;
        Node listN = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel);
        if (null != listN) {
            data = new StructMuxData();
            HashMap<String, String> mHabel = parseThird(document);
            if (null != mHabel) {
                data.setMapLabel(mHabel);
            }
            StructMuxList mList = XmlDevice.parseListDataFourLabel(document, strSecondLabel,
                    strThirdLabel);
            data.setmListData(mList);

            Node nodeErr = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel
                    + "/Err");

            if (null != nodeErr) { // 获取错误号
                data.setM_ErrNo(getErrNo(nodeErr));
            }
        }
        return data;
    }

    /**
     * @param document   解析设备当前列表
     * @param strThirdLabel  第三个label
     * @return StructDeviceAction 当前的列表数据
     */
    public static StructDeviceAction parseDeviceInfoList(Document document, String strThirdLabel) {
        // DevNo is read before the null check; getS32Result returns 0 for a null node. When DevNo
        // is missing, the method returns null.
        StructDeviceAction stDeviceAction = new StructDeviceAction();
        Node nodeDeviceNo = XmlDevice.getNode(document, "/Root/Home/" + strThirdLabel + "/DevNo");
        int devNum = XmlDevice.getS32Result(nodeDeviceNo);
        if (null != nodeDeviceNo) {
            stDeviceAction.setmDevNo(devNum); // 获取DevNO
            // Ln 的当前结点
            Node listN = XmlDevice.getNode(document, "/Root/Home/" + strThirdLabel + "/Ln");
            if (null != listN) {
                String strCount = XmlDevice.getResult(listN);
                if (null != strCount) {
                    // The count is the value part of Ln parsed with Integer.parseInt, so a
                    // non-numeric count throws NumberFormatException to the caller.
                    int s32Count = Integer.parseInt(strCount);

                    for (int i = 0; i < s32Count; i++) {

                        String strFun = null;
                        // Defaults for fields a row lacks: Fun null, DevActionNo -1, StatusInt -1,
                        // StatusStr null, and SubDevSel 0.
                        int nDevActionNo = -1;
                        int nStatusInt = -1;
                        String nStatusStr = null;
                        //返回多操作的号码
                        int subDevSel = 0;
                        NodeList zoneList = XmlDevice.getNodeList(document, "/Root/Home/" + strThirdLabel + "/L" + i);
                        for (int j = 0; j < zoneList.getLength(); j++) {
                            if (zoneList.item(j).getNodeName().equals("Fun")) {
                                strFun = XmlDevice.getResult(zoneList.item(j));
                            } else if (zoneList.item(j).getNodeName().equals("DevActionNo")) {
                                nDevActionNo = XmlDevice.getS32Result(zoneList.item(j));
                            } else if (zoneList.item(j).getNodeName().equals("SubDevSel")) {
                                subDevSel = XmlDevice.getS32Result(zoneList.item(j));
                            } else if (zoneList.item(j).getNodeName().equals("StatusInt")) {
                                nStatusInt = XmlDevice.getS32Result(zoneList.item(j));
                            } else if (zoneList.item(j).getNodeName().equals("StatusStr")) {
                                nStatusStr = XmlDevice.getResult(zoneList.item(j));
                            }
                        }
                        stDeviceAction.addDeviceAction(devNum, strFun, nDevActionNo, nStatusInt, nStatusStr, "");
                        // SubDevSel is applied to the last entry of the action list, which relies
                        // on addDeviceAction having appended the new action at the end.
                        stDeviceAction.getActionList().get(stDeviceAction.getActionList().size() - 1).setMultiPointSel(subDevSel);
                    }
                }
            }

            Node nodeErr = getNode(document, "/Root/Home/" + strThirdLabel + "/Err");
            if (null != nodeErr) { // 需要文本内容
                // Err is kept as text through getResult, for example 00.
                stDeviceAction.setErrNo(getResult(nodeErr));
            }
        } else {
            stDeviceAction = null;
        }

        return stDeviceAction;
    }

    /**
     * Walks the list as parseLnList does, with raw text at both levels, but the row list is typed
     * as maps from String to String.
     */
    public static HashMap<String, Object> parseLnListLabel(Document document, String[] stringLabl) {
        HashMap<String, Object> mapHabel = new HashMap<String, Object>();
        // 拼接出节点路径
        String strPathThird = "";
        for (int i = 0; i < stringLabl.length; i++) {
            strPathThird += "/";
            strPathThird += stringLabl[i];
        }
        Node nodeThird = getNode(document, strPathThird);
        NodeList nodeListThird = nodeThird.getChildNodes();
        int s32Ln = 0;
        for (int i = 0; i < nodeListThird.getLength(); i++) {
            String nodeFirstLabel = nodeListThird.item(i).getNodeName();
            if (null != nodeListThird.item(i).getFirstChild()) {
                String nodeFirstValue = nodeListThird.item(i).getFirstChild().getNodeValue();
                if (!nodeFirstLabel.equals("Ln")) {
                    mapHabel.put(nodeFirstLabel, nodeFirstValue);
                } else {
                    // 获取当前Ln 发送多少个L
                    s32Ln = getS32Value(nodeFirstValue);
                }
            }
        }
        strPathThird += "/";
        List<HashMap<String, String>> listHm = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < s32Ln; i++) {
            HashMap<String, String> mapHabelLn = new HashMap<String, String>();
            String strPath = strPathThird + String.format("L%d", i);
            Node nodeLn = getNode(document, strPath);
            NodeList nodeList = nodeLn.getChildNodes();
            for (int j = 0; j < nodeList.getLength(); j++) {
                String nodeFirstLabel = nodeList.item(j).getNodeName();
                if (null != nodeList.item(j).getFirstChild()) {
                    String nodeFirstValue = nodeList.item(j).getFirstChild().getNodeValue();
                    mapHabelLn.put(nodeFirstLabel, nodeFirstValue);
                }
            }
            listHm.add(mapHabelLn);
        }
        mapHabel.put("Ln", listHm);
        return mapHabel;
    }
}
