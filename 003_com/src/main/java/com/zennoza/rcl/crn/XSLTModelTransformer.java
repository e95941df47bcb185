/*
 * Rewrites a model XML string in two XSLT passes, fmTransform.xsl then securityView.xsl, passing
 * the package name to both as the adf-package parameter. It can also validate the current text
 * against a BMTModelSpecification schema chosen by the session's version. The model lives in one
 * StringBuilder that each step edits in place: transform strips the default namespace declaration,
 * runs both sheets, replaces the buffer with the UTF-8 output and puts the declaration back on the
 * project root tag. setPackage must be called before transform, and getModel returns a copy of the
 * buffer at any point.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XSLTModelTransformer
  implements ModelTransformation
{
  public static Log log = LogFactory.getLog(XSLTModelTransformer.class);
  /**
   * Working copy of the model. The namespace helpers and transform all change it, and toSource
   * serializes whatever it holds at the moment of the call.
   */
  private StringBuilder model;
  /**
   * Removed declaration text, including the character after its closing quote, kept so
   * showDefaultNamespace can put it back. It stays null while hideDefaultNamespace has not
   * captured anything.
   */
  private String namespace;
  private String _package;
  private static final String ADF_PACKAGE_PARAM = "adf-package";
  /**
   * Version package name taken from the session and used in validate to build the schema file
   * name.
   */
  private String cognosVersion;
  
  public XSLTModelTransformer(String aModel, ICognosSession aCognosSession)
  {
    this.model = new StringBuilder(aModel);
    this.cognosVersion = aCognosSession.getVersion().getVersionPackageName();
  }
  
  public void setPackage(String aPackageName)
  {
    this._package = aPackageName;
  }
  
  /**
   * Removing xmlns="..." before the stylesheets run leaves the model's unprefixed elements in no
   * namespace. Example: for <project xmlns="u" name=...>, begin points at xmlns and end lands two
   * past the quote after u. The removed text is therefore xmlns="u" plus the space after it.
   */
  private void hideDefaultNamespace()
  {
    String openingNamespace = "xmlns=\"";
    int begin = this.model.indexOf(openingNamespace);
    // the removed range also covers the closing quote and the character after it
    int end = this.model.indexOf("\"", begin + openingNamespace.length()) + 2;
    if ((begin != -1) && (end != -1))
    {
      this.namespace = this.model.substring(begin, end);
      XSLTModelTransformer.log.debug("default namespace is : " + this.namespace);
      this.model.replace(begin, end, "");
    }
  }
  
  /**
   * Returns early when no namespace was captured. Otherwise the saved text goes one character
   * after <project, and only while no xmlns=" is left in the output. Example: "<project name"
   * becomes "<project xmlns="u" name", with the saved trailing space separating the attributes.
   */
  private void showDefaultNamespace()
  {
    if ((this.namespace == null) || (this.namespace.equals(""))) {
      return;
    }
    String rootTagOpening = "<project";
    int begin = this.model.indexOf(rootTagOpening);
    if ((begin != -1) && 
      (this.model.indexOf("xmlns=\"") == -1))
    {
      XSLTModelTransformer.log.debug("reinserting the namespace back into the xml document");
      this.model.insert(begin + rootTagOpening.length() + 1, this.namespace);
    }
  }
  
  /**
   * Validates whatever the buffer currently holds, so a call before transform checks the input
   * model and a call after checks the result. A missing schema resource fails at once with a
   * message naming the expected file. Schema errors are logged and rethrown as a RuntimeException,
   * and the finally block closes the schema stream in every case.
   */
  public void validate()
  {
    InputStream is = null;
    try
    {
      is = CrnModel.class.getResourceAsStream("/BMTModelSpecification-" + this.cognosVersion + ".xsd");
      if (is == null) {
        throw new RuntimeException("BMTModelSpecification-" + this.cognosVersion + ".xsd is not found on the classpath");
      }
      Source schemaSource = new StreamSource(is);
      SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
      Schema schema = schemaFactory.newSchema(schemaSource);
      Validator validator = schema.newValidator();
      validator.validate(toSource());
    }
    catch (SAXException e)
    {
      log.error(e);
      throw new RuntimeException("Schema Validation Error", e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      IOUtils.closeQuietly(is);
    }
  }
  
  public String getModel()
  {
    return new String(this.model);
  }
  
  /**
   * Order matters: the namespace must be hidden before the first pass reads toSource, and restored
   * only after the buffer holds the second pass's output. Any failure, including a missing package
   * name, is logged and rethrown wrapped in a RuntimeException.
   */
  public void transform()
  {
    try
    {
      if ((this._package == null) || (this._package.equals(""))) {
        throw new RuntimeException("Package name has not been specified");
      }
      hideDefaultNamespace();
      ByteArrayOutputStream securityViewOutputStream = transformImpl();
      // The output bytes are decoded as UTF-8, the same encoding toSource uses for input.
      this.model.replace(0, this.model.length(), securityViewOutputStream.toString("UTF-8"));
      showDefaultNamespace();
    }
    catch (Exception e)
    {
      log.error(e);
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Protected hook around the two-pass chain. It turns the checked TransformerException into a
   * runtime exception for transform and for subclasses.
   */
  protected ByteArrayOutputStream transformImpl()
  {
    try
    {
      return transformForPublication();
    }
    catch (TransformerException e)
    {
      log.error(e);
      throw new RuntimeException(e);
    }
  }
  
  private ByteArrayOutputStream transformForPublication()
    throws TransformerException
  {
    ByteArrayOutputStream baos = stage1Transform();
    return securityTransform(baos);
  }
  
  /**
   * Feeds the first pass's bytes back in as a SAX source, so the second stylesheet reads the
   * intermediate document and not the buffer.
   */
  private ByteArrayOutputStream securityTransform(ByteArrayOutputStream aBaos)
    throws TransformerException
  {
    InputStream is = new ByteArrayInputStream(aBaos.toByteArray());
    InputSource inputSource = new InputSource(is);
    SAXSource securityViewSource = new SAXSource(inputSource);
    
    ByteArrayOutputStream securityViewOutputStream = new ByteArrayOutputStream();
    StreamResult securityViewResult = new StreamResult(securityViewOutputStream);
    Transformer securityViewTransformation = new TransformationSheet("/securityView.xsl").getTransformer();
    securityViewTransformation.setParameter("adf-package", this._package);
    securityViewTransformation.transform(securityViewSource, securityViewResult);
    return securityViewOutputStream;
  }
  
  private ByteArrayOutputStream stage1Transform()
    throws TransformerException
  {
    Transformer stage1Transformation = new TransformationSheet("/fmTransform.xsl").getTransformer();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    StreamResult postTransformation = new StreamResult(baos);
    stage1Transformation.setParameter("adf-package", this._package);
    stage1Transformation.transform(toSource(), postTransformation);
    return baos;
  }
  
  /**
   * Each call builds a fresh stream from the buffer, so validate and stage1Transform each read
   * their own copy of the current text.
   */
  protected Source toSource()
  {
    try
    {
      InputStream inputStream = new ByteArrayInputStream(this.model.toString().getBytes("UTF-8"));
      InputSource inputSource = new InputSource(inputStream);
      return new SAXSource(inputSource);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Compiles one stylesheet from the classpath. Each pass creates a new instance, so no
   * transformer is reused between passes or between transform calls.
   */
  protected class TransformationSheet
  {
    private Transformer transformer;
    
    TransformationSheet(String aStylesheet)
    {
      try
      {
        // The stream is only needed while newTransformer compiles the sheet, so it is closed right
        // after. Any failure while compiling comes out as a RuntimeException.
        InputStream is = CrnModel.class.getResourceAsStream(aStylesheet);
        Source xslSource = new StreamSource(is);
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        this.transformer = transformerFactory.newTransformer(xslSource);
        IOUtils.closeQuietly(is);
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }
    
    protected Transformer getTransformer()
    {
      return this.transformer;
    }
  }
}
