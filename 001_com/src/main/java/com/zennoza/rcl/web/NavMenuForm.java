package com.zennoza.rcl.web;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;

/**
 * Form behind the navigation menu. Its getters emit JavaScript or JSON text built from the root
 * folders. rootReportsFolder must be set before any of them is called, and rootPrivateFolder
 * before the private getters, or they throw NullPointerException.
 */
public class NavMenuForm extends AbstractRclForm {
  private static final Log log = LogFactory.getLog(NavMenuForm.class);

  private Collection favoriteLinks;
  private ContentFolder rootReportsFolder;
  private ContentFolder rootPrivateFolder;

  /**
   * Used when deep-linking into the app to indicate which node
   * should be preloaded into the reports grid panel.
   */
  private Long node = null;
  private int extNavMenu;

  /**
   * Override to clear the favorite links, root reports folder and node, so they are not
   * carried across user sessions, i.e. user logs in, logs out, then logs in as another user.
   */
  @Override
  public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
    super.reset(aMapping, aRequest);
    favoriteLinks = null;
    rootReportsFolder = null;
    node = null;
  }


  public ContentFolder getRootReportsFolder() {
    return rootReportsFolder;
  }


  public void setRootReportsFolder(ContentFolder aRootReportsFolder) {
    rootReportsFolder = aRootReportsFolder;
  }


  public ContentFolder getRootPrivateFolder() {
    return rootPrivateFolder;
  }


  public void setRootPrivateFolder(ContentFolder aRootPrivateFolder) {
    rootPrivateFolder = aRootPrivateFolder;
  }


  public Collection getFavoriteLinks() {
    return favoriteLinks;
  }


  public void setFavoriteLinks(Collection aFavoriteLinks) {
    favoriteLinks = aFavoriteLinks;
  }


  public Long getNode() {
    return node;
  }


  public void setNode(Long aNode) {
    node = aNode;
  }


  /**
   * Returns javascript representing root folder.
   */
  public String getJsReportFoldersRoot() {

    // Declares menuItemsByFolderId and assigns the global jsReportFoldersParent, which
    // getJsReportFolders reads, so this script must run before that one.
    StringBuffer js = new StringBuffer(2048);
    RclLocale locale = getUserLocale();
    // The id is written raw, both quoted and unquoted, while the name is escaped because it sits
    // inside single quotes.
    js.append("var menuItemsByFolderId = new Object();\n" +
        "jsReportFoldersParent = new MenuItem('" +
        rootReportsFolder.getId() + "', '" +
        StringEscapeUtils.escapeJavaScript(rootReportsFolder.getName(locale)) +
        "', 'uiController.folderClicked(" + rootReportsFolder.getId() + ");');" +
        "\n" +
        "jsReportFoldersParent.expanded = true;\n");
    return js.toString();
  }


  /**
   * Returns javascript that registers the root reports folder menu item under its id
   * and then creates a menu item for every visible subfolder, e.g.:
   *
   * var menuItemsByFolderId = new Object();
   * menuItemsByFolderId[0] = jsReportFoldersParent;
   *
   * var newItem = new MenuItem('4', 'Some Reports', 'uiController.folderClicked(4);');
   * menuItemsByFolderId[4] = newItem;
   * menuItemsByFolderId['0'].addChild(menuItemsByFolderId['4']);
   */
  public String getJsReportFolders() {
    StringBuffer js = new StringBuffer(2048);
    // Redeclaring menuItemsByFolderId discards any map built earlier, before the root is
    // registered under its id.
    js.append("var menuItemsByFolderId = new Object();\n" +
        "menuItemsByFolderId[" + rootReportsFolder.getId() + "] = jsReportFoldersParent;\n");
    addJsForFolder(js, rootReportsFolder);
    return js.toString();
  }


  /**
   * For all subfolders of the passed folder, adds javascript to create their menu items,
   * attaches them to their parent, then recurses.
   */
  private void addJsForFolder(StringBuffer aJsString, ContentFolder aReportsFolder) {
    // Sorting a copy leaves the folder's own collection unchanged.
    List alphaSortedFolders = new ArrayList(aReportsFolder.getVisibleChildFolders());
    Collections.sort(alphaSortedFolders, AbstractContentNode.ByNameComparator);
    for (Iterator childIterator = alphaSortedFolders.iterator(); childIterator.hasNext(); ) {
      ContentFolder eachFolder = (ContentFolder) childIterator.next();
      RclLocale locale = getUserLocale();

      // skip Wizard Reports if the user is not allowed the report wizard
      if (!RclWebUtil.isAllowedReportWizard() &&
          "Wizard Reports".equals(eachFolder.getName(RclWebUtil.getRclLocale(Locale.US)))) {
        // The folder is matched by its US English name, so the check holds for every user locale.
        // Because of the continue, its subfolders are skipped too.
        log.debug("skipping wizard reports since user is not permitted to see them");
        continue;
      }

      // The name is escaped since it sits in single quotes; the id goes in unescaped.
      aJsString.append("var newItem = new MenuItem('" + eachFolder.getId() + "', '" +
          StringEscapeUtils.escapeJavaScript(eachFolder.getName(locale)) +
          "', 'uiController.folderClicked(" + eachFolder.getId() + ");');\n");
      aJsString.append("menuItemsByFolderId[" + eachFolder.getId() + "] = newItem;\n");
      // JavaScript object keys are strings, so the quoted '4' here and the unquoted 4 above name
      // the same entry. The parent was registered before this call, so the lookup finds it.
      aJsString.append("menuItemsByFolderId['" + eachFolder.getParentFolder().getId() +
          "'].addChild(menuItemsByFolderId['" + eachFolder.getId() + "']);\n");
      // Recursing only after this folder is registered lets its children attach to it. Output is
      // depth-first, with each level sorted by name.
      addJsForFolder(aJsString, eachFolder);
    }
  }


  /**
   * Returns javascript representing root folder.
   */
  public String getJsMyFoldersRoot() {
    StringBuffer js = new StringBuffer(2048);
    // Reuses the same global jsReportFoldersParent as getJsReportFoldersRoot, so running both on
    // one page overwrites the first.
    RclLocale locale = getUserLocale();
    js.append("var menuItemsByFolderId = new Object();\n" +
        "jsReportFoldersParent = new MenuItem('" + rootPrivateFolder.getId() + "', '" +
        StringEscapeUtils.escapeJavaScript(rootPrivateFolder.getName(locale)) +
        "', 'uiController.folderClicked(" + rootPrivateFolder.getId() + ");');" +
        "\n" +
        "jsReportFoldersParent.expanded = true;\n");
    return js.toString();
  }


  /**
   * @see #getJsMyFoldersRoot()
   */
  public String getJsPrivateFolders() {
    StringBuffer js = new StringBuffer(2048);
    // Unlike getJsReportFolders, this does not declare menuItemsByFolderId. It relies on
    // getJsMyFoldersRoot having declared it and set jsReportFoldersParent.
    js.append("menuItemsByFolderId[" + rootPrivateFolder.getId() + "] = jsReportFoldersParent;\n");
    addJsForFolder(js, rootPrivateFolder);
    return js.toString();
  }


  /**
   * Returns javascript representing the CRN package paths and names used by the current user.
   */
  public String getJsPackages() {
    StringBuffer js = new StringBuffer(2048);
    try {
      IRclCustomerEnvironment customerEnvironment =
          (IRclCustomerEnvironment) AbstractRclAppContext.getAppContext().getBean("rclCustomerEnvironment");
      // The two arrays below are parallel: index i in crnPackagePaths and in crnPackageNames
      // describes the same path. An empty result yields two empty arrays.
      ContentStorePath[] paths =
          customerEnvironment.getCrnPackageXpaths(getActionContext().getCurrentUser());
      js.append("var crnPackagePaths = [");
      for (int i = 0; i < paths.length; i++) {
        ContentStorePath eachPath = paths[i];
        // URL encoding leaves only letters, digits, ".-*_", "+" and "%", so the value needs no
        // further escaping inside double quotes; for example "a b/c" becomes "a+b%2Fc".
        js.append("\"" + URLEncoder.encode(eachPath.getValue(), "utf-8") + "\"");
        if (i < paths.length - 1) {
          js.append(",");
        }
      }
      js.append("];\n");
      js.append("var crnPackageNames = [");
      for (int i = 0; i < paths.length; i++) {
        ContentStorePath eachPath = paths[i];
        js.append("\"" + StringEscapeUtils.escapeJavaScript(eachPath.getName()) + "\"");
        if (i < paths.length - 1) {
          js.append(",");
        }
      }
      js.append("];\n");
    } catch (UnsupportedEncodingException e) {
      // Java always supports UTF-8, so this cannot happen in practice.
      throw new RuntimeException(e);
    }
    return js.toString();
  }


  /**
   * Returns a JSON array describing the visible subfolders of the root reports folder.
   */
  public String getJsonNavMenu() {
    StringBuffer js = new StringBuffer(2048);
    js.append("[");
    getJsonNavMenu(js, rootReportsFolder);
    // Every element ends with "},", so the last comma in the buffer is always the trailing one.
    // With no visible folders the buffer is just "[" and the result is "[]".
    int lastComma = js.lastIndexOf(",");
    if (lastComma >= 0) {
      js.deleteCharAt(lastComma); // remove trailing comma from last element
    }
    js.append("]");
    return js.toString();
  }


  /*
   Each folder is appended as:
   {"text":"name","id":"4","cls":"folder",contentType:"folderContents","leaf":false},
   */
  private void getJsonNavMenu(StringBuffer aJsString, ContentFolder aReportsFolder) {
    // Only the direct children are listed; the leaf flag tells the client whether a folder has
    // more to load.
    List alphaSortedFolders = new ArrayList(aReportsFolder.getVisibleChildFolders());
    Collections.sort(alphaSortedFolders, AbstractContentNode.ByNameComparator);
    for (Iterator childIterator = alphaSortedFolders.iterator(); childIterator.hasNext(); ) {
      ContentFolder eachFolder = (ContentFolder) childIterator.next();
      RclLocale locale = getUserLocale();

      // skip Wizard Reports if the user is not allowed the adhoc wizard
      if (!RclWebUtil.isAllowedReportWizard() &&
          "Wizard Reports".equals(eachFolder.getName(RclWebUtil.getRclLocale(Locale.US)))) {
        log.debug("skipping wizard reports since user is not allowed to see them");
        continue;
      }

      aJsString.append("{\"text\":\"" + StringEscapeUtils.escapeJavaScript(eachFolder.getName(locale)) +
          "\",\"id\":\"" + eachFolder.getId() + "\",");

      // folders with visible subfolders are not leaf nodes
      aJsString.append("\"cls\":\"folder\",");
      aJsString.append("contentType:\"folderContents\",");
      if (eachFolder.hasVisibleSubFolders()) {
        aJsString.append("\"leaf\":false},");
      } else {
        aJsString.append("\"leaf\":true},");
      }
    }
  }

}
