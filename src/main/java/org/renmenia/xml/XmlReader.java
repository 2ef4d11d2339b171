/*
 * Loads one XML file into a DOM and reads element text or attribute values addressed by a dotted
 * path below the root element. Callers set the file, call init to parse it, then use the
 * one-argument readers, which work on that document; destory drops the document and parser. The
 * overloads that take a Document do the same lookup on any parsed document. getNodes resolves the
 * path by walking child lists with getChild, and both readers return one string per matching
 * element, or null when none match.
 */
package org.renmenia.xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlReader
{
    private String xmlFile = null;
    private DocumentBuilder dombuilder;
    /**
     * Set only by init; the readers without a Document argument throw if init has not run.
     */
    private Document doc;

    public String getXmlFile()
    {
        return xmlFile;
    }

    public void setXmlFile( String xmlFile )
    {
        this.xmlFile = xmlFile;
    }

    public void init() throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        //do not resolve external entities
        factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        dombuilder = factory.newDocumentBuilder();
        InputStream is = new FileInputStream( getXmlFile() );
        doc = dombuilder.parse( is );
    }

    public void destory()
    {
        doc = null;
        dombuilder = null;
    }

    public Document getDocument()
    {
        return doc;
    }

    public String[] readElement( Document indoc, String eleName )
    {
        Vector vec = getNodes( indoc, eleName );
        String[] retArr = null;
        if ( vec.size() > 0 )
        {
            retArr = new String[vec.size()];
            for ( int i = 0; i < vec.size(); i++ )
            {
                Node first = ( ( Node )vec.get( i ) ).getFirstChild();
                // For an element holding text this is the text; an empty element gives "", and an
                // element whose first child is another element gives that child's node value,
                // which is null.
                retArr[i] = first == null ? "" : first.getNodeValue();
            }
            return retArr;
        }
        return retArr;
    }

    public String[] readElement( String eleName )
    {
        return readElement( doc, eleName );
    }

    public String[] readAttribute( Document indoc, String eleName, String attrName )
    {
        Vector vec = getNodes( indoc, eleName );
        String[] retArr = null;
        if ( vec.size() > 0 )
        {
            retArr = new String[vec.size()];
            Node node = null;
            String nodeVal = "";
            for ( int i = 0; i < vec.size(); i++ )
            {
                // A matching element without the attribute yields "" rather than null, keeping one
                // entry per element.
                node = ( ( Node )vec.get( i ) ).getAttributes().getNamedItem( attrName );
                if ( node == null )
                {
                    nodeVal = "";
                }
                else
                {
                    nodeVal = node.getNodeValue();
                }
                retArr[i] = nodeVal;
            }
            return retArr;
        }
        return retArr;
    }

    public String[] readAttribute( String eleName, String attrName )
    {
        return readAttribute( doc, eleName, attrName );
    }

    /**
     * Finds the nodes for a dotted path of element names below the root.
     */
    private Vector getNodes( Document indoc, String eleName )
    {
        Vector vec = new Vector();
        Element root = indoc.getDocumentElement();
        NodeList nodes = root.getChildNodes();
        if ( nodes != null )
        {
            // The root element's own name is not part of the path. For "db.url" under
            // <cfg><db><url>x</url><url>y</url></db></cfg>, level is 2, one getChild step reaches
            // db's children and both url elements are collected, so readElement returns {"x","y"}.
            String[] eleNameArr = eleName.split( "\\." );
            int level = eleNameArr.length;
            for ( int i = 0; i < level - 1 && nodes != null; i++ )
            {
                // A missing intermediate name makes nodes null, which ends the walk with an empty
                // vector.
                nodes = getChild( nodes, eleNameArr[i] );
            }
            for ( int i = 0; nodes != null && i < nodes.getLength(); i++ )
            {
                Node node = nodes.item( i );
                if ( node.getNodeName().equals( eleNameArr[level - 1] ) )
                {
                    vec.add( node );
                }
            }
            eleNameArr = null;
        }
        return vec;
    }

    private NodeList getChild( NodeList nodes, String nodeName )
    {
        NodeList nl = null;
        // The loop does not stop at a match, so when several siblings share the name the children
        // of the last one are used.
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
            Node node = nodes.item( i );
            if ( node.getNodeName().equals( nodeName ) )
            {
                nl = node.getChildNodes();
            }
        }
        return nl;
    }

    /**
     * Parses one fixed file and prints the name and value of each top-level node of the document;
     * element nodes print a null value.
     */
    public static void main( String[] args ) throws Exception
    {
        String xmlFile = "D:\\antimoney\\receipt\\FDSC(NSH129856100515115-20080724-0001.ZIP)";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        DocumentBuilder dombuilder = factory.newDocumentBuilder();
        InputStream is = new FileInputStream( xmlFile );
        Document doc = dombuilder.parse( is );
        NodeList nodeList = doc.getChildNodes();
        Node node = null;
        for ( int i = 0; i < nodeList.getLength(); i++ )
        {
            node = nodeList.item( i );
            System.out.println( node.getNodeName() + "=" + node.getNodeValue() );
        }
    }
}
