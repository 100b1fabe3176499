/*
 * Stand-in for the SAML 2.0 message library, which can't be had: a protocol message held as a DOM
 * element, with an enveloped XML signature made and checked through the JDK's javax.xml.crypto.dsig.
 */
package com.sap.security.saml2.lib.protocols;

import com.sap.security.saml2.lib.common.SAML2Exception;
import com.sap.security.saml2.lib.interfaces.protocols.SAML2ProtocolToken;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLProtocolToken implements SAML2ProtocolToken {

    public static final String PROTOCOL_NS = "urn:oasis:names:tc:SAML:2.0:protocol";
    public static final String ASSERTION_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

    protected final Element element;
    private String digestAlgorithm = DigestMethod.SHA256;
    private boolean parentSignatureVerified;
    private String parentTokenId;

    public XMLProtocolToken(Element element) {
        this.element = element;
    }

    public static Document newDocument() throws SAML2Exception {
        try {
            return builderFactory().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new SAML2Exception("Could not create an XML document", e);
        }
    }

    public static Document parse(InputStream in) throws SAML2Exception {
        try {
            return builderFactory().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new SAML2Exception("Could not parse the XML message", e);
        }
    }

    public static Document parse(String xml) throws SAML2Exception {
        return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static DocumentBuilderFactory builderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }

    /** The first child element with that namespace and local name, or null. */
    public static Element child(Element parent, String ns, String localName) {
        Element e = firstElement(parent.getFirstChild());
        while (e != null && !(ns.equals(e.getNamespaceURI()) && localName.equals(e.getLocalName()))) {
            e = firstElement(e.getNextSibling());
        }
        return e;
    }

    /** The first element among start and the siblings after it, or null. */
    public static Element firstElement(Node start) {
        Node n = start;
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    public String getID() {
        return element.getAttribute("ID");
    }

    public boolean isSigned() {
        return child(element, XMLSignature.XMLNS, "Signature") != null;
    }

    public String getXMLRepresentation() {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Could not serialize the XML message", e);
        }
    }

    public void setParentSAML2TokenSignatureVerified(boolean verified) {
        this.parentSignatureVerified = verified;
    }

    public void setParentTokenId(String parentTokenId) {
        this.parentTokenId = parentTokenId;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    /**
     * Signs the whole message with an enveloped signature placed after its Issuer, as SAML 2.0
     * places it; the certificate, where given, goes into the KeyInfo.
     */
    public void sign(PrivateKey key, X509Certificate certificate) throws SAML2Exception {
        try {
            XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
            List<Transform> transforms = Arrays.asList(
                    factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                    factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
            Reference reference = factory.newReference("#" + getID(), factory.newDigestMethod(digestAlgorithm, null), transforms, null, null);
            String signatureMethod = "EC".equals(key.getAlgorithm())
                    ? "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"
                    : "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
            SignedInfo signedInfo = factory.newSignedInfo(
                    factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                    factory.newSignatureMethod(signatureMethod, null), Collections.singletonList(reference));
            KeyInfo keyInfo = null;
            if (certificate != null) {
                KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
                keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(
                        keyInfoFactory.newX509Data(Collections.singletonList(certificate))));
            }
            Element issuer = child(element, ASSERTION_NS, "Issuer");
            Node next = issuer != null ? issuer.getNextSibling() : element.getFirstChild();
            element.setIdAttribute("ID", true);
            DOMSignContext context = next != null ? new DOMSignContext(key, element, next) : new DOMSignContext(key, element);
            context.setDefaultNamespacePrefix("ds");
            factory.newXMLSignature(signedInfo, keyInfo).sign(context);
        } catch (Exception e) {
            throw new SAML2Exception("Could not sign the message " + getID(), e);
        }
    }

    /**
     * Checks the message's own signature: it must reference this message by its ID and verify
     * with the key.
     */
    public void verifySignature(PublicKey key) throws SAML2Exception {
        Element signatureElement = child(element, XMLSignature.XMLNS, "Signature");
        if (signatureElement == null) {
            throw new SAML2Exception("The message " + getID() + " is not signed");
        }
        boolean valid;
        try {
            element.setIdAttribute("ID", true);
            DOMValidateContext context = new DOMValidateContext(key, signatureElement);
            XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
            List<?> references = signature.getSignedInfo().getReferences();
            valid = references.size() == 1
                    && ("#" + getID()).equals(((Reference) references.get(0)).getURI())
                    && signature.validate(context);
        } catch (Exception e) {
            throw new SAML2Exception("Could not check the signature of the message " + getID(), e);
        }
        if (!valid) {
            throw new SAML2Exception("The signature of the message " + getID() + " does not verify");
        }
    }

    @Override
    public String toString() {
        return element.getLocalName() + " " + getID() + (parentTokenId != null ? " in " + parentTokenId : "")
                + (parentSignatureVerified ? ", parent signature verified" : "");
    }
}
