package com.zennoza.rcl;

/**
 * Constants Used by CrnTk
 *  
 */
public class ToolkitConstants {

  /**
   * These strings are property keys passed to Cognos. Changing a value changes the key that is
   * sent, not just the Java name.
   */
  public interface CognosRoutingAlgorithmCriteriaProperties {
    
    /** Used for passing the content store path to cognos */
    public static final String contentStorePath = "contentStorePath";
    
    /** Used for passing the ServiceLayer to cognos */
    public static final String serviceLayerRer = "service.rer";
    
    /** Used for passing the ServiceLayer to cognos */
    public static final String serviceLayerContentNode = "service.contentNode";
    
    /** Used for passing the users credentials to cognos */
    public static final String userCredentials = "user.credentials";    
    
    /** Used to indicate to Cognos that this request is for an Application */ 
    public static final String isForApplicationAuthentication = "isForApplicationAuthentication";    
    
  }
  
}
