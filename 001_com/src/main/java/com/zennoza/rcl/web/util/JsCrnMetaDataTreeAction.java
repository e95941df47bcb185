/*
 * Serves one level of a package metadata tree to the browser, either as a JavaScript snippet that
 * builds client-side node objects or as a JSON array of tree nodes. executeAction loads the
 * package metadata through a shared cache for the caller's locale and resolves a root node and a
 * start node from the form. It then hands the start node a visitor: the mapping parameter picks
 * script or JSON output, and the form's fetch type picks members-only or full visitors. Every
 * visitor's shouldRecurse accepts only the start node, which keeps output to that node's direct
 * children. The script visitors print as they visit, while the JSON visitors keep a stack of open
 * containers that adjustDepth pushes and pops.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.crn.metadata.AbstractMetaDataVisitor;
import com.zennoza.rcl.crn.metadata.Calculation;
import com.zennoza.rcl.crn.metadata.Dimension;
import com.zennoza.rcl.crn.metadata.Filter;
import com.zennoza.rcl.crn.metadata.Hierarchy;
import com.zennoza.rcl.crn.metadata.IPackageMetaDataNode;
import com.zennoza.rcl.crn.metadata.Level;
import com.zennoza.rcl.crn.metadata.Measure;
import com.zennoza.rcl.crn.metadata.MeasureFolder;
import com.zennoza.rcl.crn.metadata.Member;
import com.zennoza.rcl.crn.metadata.MemberFolder;
import com.zennoza.rcl.crn.metadata.MetaDataFolder;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.crn.metadata.QueryItemFolder;
import com.zennoza.rcl.crn.metadata.QuerySubject;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holds no per-request state besides the logger; everything a request needs is built inside
 * executeAction and the visitor it creates there.
 */
public class JsCrnMetaDataTreeAction extends AbstractRclAction
{
   private static final Log log = LogFactory.getLog(JsCrnMetaDataTreeAction.class);


   /**
    * Returns null instead of a forward because the response body is written here, and in Struts a
    * null ActionForward means the response is already complete. Any exception raised in the body
    * is logged and rethrown unchecked, including a failed cast of the form and a null returned by
    * one of its getters.
    */
   public ActionForward executeAction(IActionContext aContext)
   {
      try
      {
         JsCrnMetaDataTreeForm form = (JsCrnMetaDataTreeForm)aContext.getForm();

         String packagePath = form.getPackagePath();

         packagePath.equals("/content/package/[@name='GO Sales and Retailers']");

         String rootPath = form.getRootPath();
         // rootPath names the top of the tree the client shows, and startAt names the node whose
         // direct children are wanted; both are resolved against the same package metadata.
         String startAt = form.getStartAt();

         IPackageMetaDataNode startAtNode = null;

         // The configuration service is looked up by bean name from the application context. Its
         // default configuration chooses the server instance for this request, and that routing
         // decision supplies the settings and service-account credentials used to load metadata.
         ICognosConfigurationService cognosConfigService = (ICognosConfigurationService)AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");

         ICognosRoutingDecision routingDecision = cognosConfigService.getDefaultConfiguration().chooseCognosInstance();

         // Metadata is fetched through the process-wide singleton cache, passing the routing
         // credentials, the package path and the Java locale taken from the current thread's
         // session context.
         PackageMetaData crnPackageMetaData = ReferenceDataCache.getInstance().
            getPackageMetaData(routingDecision.getCrnSettingsAndServiceAccountCredentials(),
                               packagePath,
                               RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale().getJavaLocale());

         log.info("rendering partial JS metadata [" + packagePath +
                  "], rootPath [" + rootPath +
                  "] at path [" + startAt + "]");

         // This wrapper is used only by the script visitors; both JSON branches write their
         // finished string to the response writer directly.
         PrintWriter writer = new PrintWriter(aContext.getResponse().getWriter());

         // A rootPath that matches nothing is not an error: when getNodeByPath returns null, the
         // package's root folder is used as rootNode instead.
         IPackageMetaDataNode rootNode = crnPackageMetaData.getNodeByPath(rootPath);

         if (rootNode == null)
         {
            rootNode = crnPackageMetaData.getRootFolder();
         }

         // A fetch type of exactly "member" asks the CRN facade for member nodes under startAt
         // instead of looking startAt up in the cached tree. Any other value, null included, takes
         // the cached-tree branch below.
         if ("member".equals(form.getFetchType()))
         {
            // On this branch startAt is the facade's query input, and the node it returns becomes
            // the start node whose children are emitted. Unlike the cached-tree branch, there is
            // no fallback to rootNode here.
            startAtNode = aContext.getCrnFacade().queryMetaDataMembers(packagePath,
                                                                       startAt);

            // The mapping parameter selects the format: "ext.partialMetaData" produces a JSON
            // array, and any other value produces the JavaScript snippet.
            if (aContext.getMapping().getParameter().equals("ext.partialMetaData"))
            {
               // This array is the outermost container. The visitor appends depth-0 nodes straight
               // into it and nests any deeper nodes under the children key of their parent object.
               JSONArray treeNodes = new JSONArray();

               startAtNode.accept(new ExtMembersOnlySingleLevelJsVisitor(treeNodes,
                                                                         crnPackageMetaData,
                                                                         rootNode,
                                                                         startAtNode));

               aContext.getResponse().getWriter().write(treeNodes.toJSONString());
            }
            else
            {
               startAtNode.accept(new MembersOnlySingleLevelJsVisitor(writer,
                                                                      crnPackageMetaData,
                                                                      rootNode,
                                                                      startAtNode));
            }
         }
         else
         {
            // Find the correct place in the metadata and output what's directly under it

            startAtNode = crnPackageMetaData.getNodeByPath(startAt);
            // An unmatched startAt falls back to rootNode, so the request still answers with the
            // root level. For example, a startAt that matches nothing logs the miss, and then,
            // when rootNode is a MetaDataFolder, the folder itself is emitted along with its
            // direct children.
            if (startAtNode == null)
            {
               log.info("Get Node by Path returned null using the startAt: [" + startAt + "]");
               startAtNode = rootNode;
            }

            if (aContext.getMapping().getParameter().equals("ext.partialMetaData"))
            {
               JSONArray treeNodes = new JSONArray();

               // The full visitor handles folders, query items, measures, calculations,
               // dimensions, hierarchies, levels, filters and member folders, and it inherits its
               // Member handling from the members-only visitor.
               startAtNode.accept(new ExtSingleLevelJsVisitor(treeNodes,
                                                              crnPackageMetaData,
                                                              rootNode,
                                                              startAtNode));

               aContext.getResponse().getWriter().write(treeNodes.toJSONString());
            }
            else
            {
               // Script output goes through the PrintWriter wrapper, one statement block per
               // emitted node.
               startAtNode.accept(new SingleLevelJsVisitor(writer,
                                                           crnPackageMetaData,
                                                           rootNode,
                                                           startAtNode));
            }
         }

         return null;
      }
      catch (Exception e)
      {
         // Wrapping in RuntimeException lets checked exceptions from the response writer, the
         // cache or the facade leave a method that declares none.
         log.error("exception occurred [" + e.getMessage() + "]", e);
         throw new RuntimeException(e);
      }
   }

// --------------------------------------------------------------------------------------------------------------------------

   private static class MembersOnlySingleLevelJsVisitor extends AbstractMetaDataVisitor
   {
      /**
       * Writes JavaScript statements that build client-side nodes. The writer, start node, root
       * node and package metadata are fields that the SingleLevelJsVisitor subclass reads
       * directly. Only Member is overridden in this class.
       */
      PrintWriter writer;
      IPackageMetaDataNode startAtNode;
      PackageMetaData packageMetaData;
      IPackageMetaDataNode rootNode;

      public MembersOnlySingleLevelJsVisitor(PrintWriter aWriter,
                                             PackageMetaData aPackageMetaData,
                                             IPackageMetaDataNode aRootNode,
                                             IPackageMetaDataNode aStartAtNode)
      {
         writer = aWriter;
         packageMetaData = aPackageMetaData;
         rootNode = aRootNode;

         startAtNode = aStartAtNode;

         // The script opens by declaring node, which every later block reassigns before use.
         // parentNode is not declared here; the subclass's visit(MetaDataFolder) declares it when
         // it visits the root folder.
         writer.println("var node;");
      }

      /**
       * Returns true only for the start node, compared by identity, so recursion goes one level
       * below it and no further. A distinct node object that equals the start node would not
       * match.
       */
      public boolean shouldRecurse(IPackageMetaDataNode aCurrentNode)
      {
         return (aCurrentNode == startAtNode);
      }

      public void visit(Member aNode)
      {
         // The start member is skipped, so only the members found under it are written.
         if (aNode != startAtNode)
         {
            // Every string argument goes through esc before it is placed between single quotes,
            // while traversal order is written bare as a number. For example, a member captioned
            // Europe with traversal order 3 yields node = new Member('Europe', …, 3, …); followed
            // by parentNode.addChild(node);.
            writer.println("node = new Member('" +
                           esc(aNode.getMemberCaption()) + "', '" +
                           esc(aNode.getPath()) + "', '" +
                           esc(aNode.getReference()) + "', '" +
                           esc(aNode.getDescription()) + "', '" +
                           esc(aNode.getScreenTip()) + "'," +
                           aNode.getTraversalOrder() + ", '" +
                           esc(aNode.getLevelUniqueName()) + "', '" +
                           esc(aNode.getMemberUniqueName()) + "', '" +
                           esc(aNode.getParentUniqueName()) + "', '" +
                           esc(aNode.getLevelNumber()) + "');");

            commonJs(aNode);
         }
      }

      /**
       * Attaches the node just written to parentNode in the script, unless it is the start node,
       * which is never attached. The trailing newline leaves a blank line between node blocks.
       */
      void commonJs(IPackageMetaDataNode aNode)
      {
         if (startAtNode != aNode)
         {
            writer.println("parentNode.addChild(node);\n");
         }
      }
   }

// --------------------------------------------------------------------------------------------------------------------------

   private static class SingleLevelJsVisitor extends MembersOnlySingleLevelJsVisitor
   {
      public SingleLevelJsVisitor(PrintWriter aWriter,
                                  PackageMetaData aPackageMetaData,
                                  IPackageMetaDataNode aRootNode,
                                  IPackageMetaDataNode aStartAtNode)
      {
         super(aWriter,
               aPackageMetaData,
               aRootNode,
               aStartAtNode);
      }

      // Only output what's directly under the startAtNode

      public boolean shouldRecurse(IPackageMetaDataNode aCurrentNode)
      {
         // Restates the parent's rule: descend only when the current node is the start node.
         return (aCurrentNode == startAtNode);
      }

      public void visit(MetaDataFolder aNode)
      {
         // A folder is written unless it is a start node other than the root. When the start node
         // is the root folder, the folder is written too, so a root-level request returns the
         // folder as the top of the tree.
         if ((aNode != startAtNode) || (startAtNode == rootNode))
         {
            writer.println("node = new MetaDataFolder('" +
                           esc(aNode.getName()) + "', '" +
                           esc(aNode.getPath()) + "', '" +
                           esc(aNode.getReference()) + "', '" +
                           esc(aNode.getDescription()) + "', '" +
                           esc(aNode.getScreenTip()) + "', " +
                           aNode.getTraversalOrder() + ", " +
                           aNode.isNameSpace() + ");");
         }

         // Visiting the root folder declares rootNode and parentNode pointing at it, so later
         // addChild calls attach to it. Traced with startAt equal to the root, this prints the
         // folder block and the two var lines, and commonJs then adds no addChild line because the
         // folder is also the start node.
         if (aNode == rootNode)
         {
            writer.println("var rootNode = node;");
            writer.println("var parentNode = node;");
         }

         commonJs(aNode);
      }

      public void visit(QueryItem aNode)
      {
         // Query items carry no identity check against the start node, so they are always written.
         // commonJs still omits the addChild line when the item is the start node.
         writer.println("node = new QueryItem('" +
                        esc(aNode.getName()) + "', '" +
                        esc(aNode.getPath()) + "', '" +
                        esc(aNode.getReference()) + "', '" +
                        esc(aNode.getDescription()) + "', '" +
                        esc(aNode.getScreenTip()) + "', " +
                        aNode.getTraversalOrder() + ", '" +
                        aNode.getUsage() + "', '" +
                        aNode.getDataType() + "', '" +
                        "todo" + "', '" +
                        aNode.getRegularAggregate() + "');");

         commonJs(aNode);
      }

      public void visit(Measure aNode)
      {
         // Unlike query items and calculations, a null regular aggregate is written as a bare
         // JavaScript null rather than a quoted value. For example, an aggregate of total gives
         // 'total', and no aggregate gives null.
         writer.println("node = new Measure('" +
                        esc(aNode.getName()) + "', '" +
                        esc(aNode.getPath()) + "', '" +
                        esc(aNode.getReference()) + "', '" +
                        esc(aNode.getDescription()) + "', '" +
                        esc(aNode.getScreenTip()) + "', " +
                        aNode.getTraversalOrder() + ", '" +
                        aNode.getUsage() + "', '" +
                        aNode.getDataType() + "', '" +
                        "todo" + "', " +
                        ((aNode.getRegularAggregate() != null)?("'" + aNode.getRegularAggregate() + "'"):"null") + ");");

         commonJs(aNode);
      }

      public void visit(Calculation aNode)
      {
         // Same argument layout as the query item: five escaped strings, the traversal order, then
         // usage, data type, a fixed literal and the aggregate.
         writer.println("node = new Calculation('" +
                        esc(aNode.getName()) + "', '" +
                        esc(aNode.getPath()) + "', '" +
                        esc(aNode.getReference()) + "', '" +
                        esc(aNode.getDescription()) + "', '" +
                        esc(aNode.getScreenTip()) + "', " +
                        aNode.getTraversalOrder() + ", '" +
                        aNode.getUsage() + "', '" +
                        aNode.getDataType() + "', '" +
                        "todo" + "', '" +
                        aNode.getRegularAggregate() + "');");

         commonJs(aNode);
      }

      public void visit(QueryItemFolder aNode)
      {
         if (aNode != startAtNode)
         {
            // Folder-like kinds write five escaped strings followed by the traversal order, and
            // only when the node is not the start node.
            writer.println("node = new QueryItemFolder('" +
                           esc(aNode.getName()) + "', '" +
                           esc(aNode.getPath()) + "', '" +
                           esc(aNode.getReference()) + "', '" +
                           esc(aNode.getDescription()) + "', '" +
                           esc(aNode.getScreenTip()) + "'," +
                           aNode.getTraversalOrder() + ");");
            commonJs(aNode);
         }
      }

      public void visit(Dimension aNode)
      {
         if (aNode != startAtNode)
         {
            // Dimension appends its escaped dimension type as a final quoted argument after the
            // traversal order.
            writer.println("node = new Dimension('" +
                           esc(aNode.getName()) + "', '" +
                           esc(aNode.getPath()) + "', '" +
                           esc(aNode.getReference()) + "', '" +
                           esc(aNode.getDescription()) + "', '" +
                           esc(aNode.getScreenTip()) + "'," +
                           aNode.getTraversalOrder() + ", '" +
                           esc(aNode.getDimensionType()) + "');");
            commonJs(aNode);
         }
      }

      public void visit(Hierarchy aNode)
      {
         if (aNode != startAtNode)
         {
            // Same shape as levels, measure folders and query subjects; commonJs runs only inside
            // the guard, so the start node produces no output at all.
            writer.println("node = new Hierarchy('" +
                           esc(aNode.getName()) + "', '" +
                           esc(aNode.getPath()) + "', '" +
                           esc(aNode.getReference()) + "', '" +
                           esc(aNode.getDescription()) + "', '" +
                           esc(aNode.getScreenTip()) + "'," +
                           aNode.getTraversalOrder() + ");");
            commonJs(aNode);
         }
      }

      public void visit(Level aNode)
      {
         if (aNode != startAtNode)
         {
            writer.println("node = new Level('" +
                           esc(aNode.getName()) + "', '" +
                           esc(aNode.getPath()) + "', '" +
                           esc(aNode.getReference()) + "', '" +
                           esc(aNode.getDescription()) + "', '" +
                           esc(aNode.getScreenTip()) + "'," +
                           aNode.getTraversalOrder() + ");");
            commonJs(aNode);
         }
      }

      public void visit(MeasureFolder aNode)
      {
         if (aNode != startAtNode)
         {
            writer.println("node = new MeasureFolder('" +
                           esc(aNode.getName()) + "', '" +
                           esc(aNode.getPath()) + "', '" +
                           esc(aNode.getReference()) + "', '" +
                           esc(aNode.getDescription()) + "', '" +
                           esc(aNode.getScreenTip()) + "'," +
                           aNode.getTraversalOrder() + ");");
            commonJs(aNode);
         }
      }

      public void visit(QuerySubject aNode)
      {
         if (aNode != startAtNode)
         {
            writer.println("node = new QuerySubject('" +
                           esc(aNode.getName()) + "', '" +
                           esc(aNode.getPath()) + "', '" +
                           esc(aNode.getReference()) + "', '" +
                           esc(aNode.getDescription()) + "', '" +
                           esc(aNode.getScreenTip()) + "'," +
                           aNode.getTraversalOrder() + ");");
            commonJs(aNode);
         }
      }

      public void visit(Filter aNode)
      {
         if (aNode != startAtNode)
         {
            // Filter appends its escaped expression as the last quoted argument.
            writer.println("node = new Filter('" +
                           esc(aNode.getName()) + "', '" +
                           esc(aNode.getPath()) + "', '" +
                           esc(aNode.getReference()) + "', '" +
                           esc(aNode.getDescription()) + "', '" +
                           esc(aNode.getScreenTip()) + "'," +
                           aNode.getTraversalOrder() + ", '" +
                           esc(aNode.getExpression()) + "');");
            commonJs(aNode);
         }
      }

      public void visit(MemberFolder aNode)
      {
         if (aNode != startAtNode)
         {
            // Member folders pass only name, path and reference before the traversal order;
            // description and screen tip are not written for them.
            writer.println("node = new MemberFolder ('" +
                           esc(aNode.getName()) + "', '" +
                           esc(aNode.getPath()) + "', '" +
                           esc(aNode.getReference()) + "', " +
                           aNode.getTraversalOrder() + ");");
            commonJs(aNode);
         }
      }
   }

// --------------------------------------------------------------------------------------------------------------------------

   private static class ExtMembersOnlySingleLevelJsVisitor extends AbstractMetaDataVisitor
   {
      /**
       * A stack of open containers indexed by depth. Slot 0 holds the JSONArray passed in, and
       * each deeper slot holds the JSONObject whose children list receives the nodes visited at
       * that depth.
       */
      ArrayList nodes = new ArrayList();

      /**
       * The last node object created by a visit. adjustDepth pushes it when descending, and while
       * it is still null, depth changes are ignored entirely.
       */
      JSONObject currentNode = null;
      IPackageMetaDataNode startAtNode;
      PackageMetaData packageMetaData;
      IPackageMetaDataNode rootNode;

      public ExtMembersOnlySingleLevelJsVisitor(JSONArray aRootNodeContainer,
                                                PackageMetaData aPackageMetaData,
                                                IPackageMetaDataNode aRootNode,
                                                IPackageMetaDataNode aStartAtNode)
      {
         // Seeding slot 0 with the caller's array is what lets addToParent treat depth 0 as a
         // JSONArray.
         nodes.add(aRootNodeContainer);

         packageMetaData = aPackageMetaData;
         rootNode = aRootNode;

         startAtNode = aStartAtNode;
      }

      public boolean shouldRecurse(IPackageMetaDataNode aCurrentNode)
      {
         return (aCurrentNode == startAtNode);
      }

      /**
       * A step of 1 pushes currentNode. A step of -1 removes the slot at the current depth before
       * super.adjustDepth runs, so the index still names the slot being closed. If no node has
       * been created yet, neither the stack nor the depth moves, so the children of a skipped
       * start node land at depth 0 in the outer array. Trace: a root folder start node goes into
       * the array, a step of 1 pushes it, its children fill its children list, and a step of -1
       * removes slot 1.
       */
      public void adjustDepth(int aLevel)
      {
         if (currentNode != null)
         {
            if (aLevel == 1)
            {
               nodes.add(currentNode);
            }
            else if (aLevel == -1) // leaving a folder/hierarchy so we can reclaim that node
            {
               nodes.remove(getDepth());
            }

            super.adjustDepth(aLevel);
         }
      }

      public void visit(Member aNode)
      {
         // Skipping the start member leaves currentNode null, which is what keeps its children at
         // depth 0, directly in the returned array.
         if (aNode != startAtNode)
         {
            currentNode = new JSONObject();

            // text is the tree label, and srcObject carries the full attribute set; its adfType
            // value names the node kind for the client.
            currentNode.put("text", aNode.getMemberCaption());

            JSONObject srcObject = new JSONObject();

            srcObject.put("adfType", "Member");
            srcObject.put("name", aNode.getMemberCaption());
            srcObject.put("path", aNode.getPath());
            srcObject.put("ref", aNode.getReference());
            srcObject.put("description", aNode.getDescription());
            srcObject.put("screenTip", aNode.getScreenTip());
            srcObject.put("traversalOrder", aNode.getTraversalOrder());
            srcObject.put("levelUniqueName", aNode.getLevelUniqueName());
            srcObject.put("memberUniqueName", aNode.getMemberUniqueName());
            srcObject.put("parentUniqueName", aNode.getParentUniqueName());
            srcObject.put("levelNumber", aNode.getLevelNumber());

            currentNode.put("srcObject", srcObject);

            addToParent(currentNode);
         }
      }

      /**
       * At depth 0 the node is appended to the outer JSONArray. At any deeper level it is appended
       * to the children array of the object in that slot, and the array is created on first use,
       * so a node that never receives a child gets no children key.
       */
      void addToParent(JSONObject aNode)
      {
         if (getDepth() == 0)
         {
            JSONArray parent = (JSONArray)nodes.get(getDepth());
            parent.add(aNode);
         }
         else
         {
            JSONObject parent = (JSONObject)nodes.get(getDepth());
            JSONArray children = (JSONArray)parent.get("children");
            if (children == null)
            {
               children = new JSONArray();
               parent.put("children", children);
            }

            children.add(aNode);
         }
      }
   }

   // --------------------------------------------------------------------------------------------------------------------------

   private static class ExtSingleLevelJsVisitor extends ExtMembersOnlySingleLevelJsVisitor
   {
      public ExtSingleLevelJsVisitor(JSONArray aRootNodeContainer,
                                     PackageMetaData aPackageMetaData,
                                     IPackageMetaDataNode aRootNode,
                                     IPackageMetaDataNode aStartAtNode)
      {
         super(aRootNodeContainer,
               aPackageMetaData,
               aRootNode,
               aStartAtNode);
      }

      // Only output what's directly under the startAtNode

      public boolean shouldRecurse(IPackageMetaDataNode aCurrentNode)
      {
         // Same rule as the parent: only the start node is descended into.
         return (aCurrentNode == startAtNode);
      }

      public void visit(MetaDataFolder aNode)
      {
         // Written unless it is a start node other than the root. The root folder also gets
         // expanded set to true, so it arrives open with its children already attached beneath it.
         if ((aNode != startAtNode) || (startAtNode == rootNode))
         {
            currentNode = new JSONObject();

            currentNode.put("text", aNode.getName());
            if (aNode == rootNode)
            {
               currentNode.put("expanded", true);
            }

            JSONObject srcObject = new JSONObject();

            srcObject.put("adfType", "MetaDataFolder");
            srcObject.put("name", aNode.getName());
            srcObject.put("path", aNode.getPath());
            srcObject.put("ref", aNode.getReference());
            srcObject.put("description", aNode.getDescription());
            srcObject.put("screenTip", aNode.getScreenTip());
            srcObject.put("traversalOrder", aNode.getTraversalOrder());
            srcObject.put("isNameSpace", aNode.isNameSpace());

            currentNode.put("srcObject", srcObject);

            addToParent(currentNode);
         }
      }

      public void visit(QueryItem aNode)
      {
         // Query items, measures, calculations and filters are marked leaf. None of the first
         // three checks against the start node, so each of them is always emitted when visited.
         currentNode = new JSONObject();

         currentNode.put("text", aNode.getName());
         currentNode.put("leaf", true);

         JSONObject srcObject = new JSONObject();

         srcObject.put("adfType", "QueryItem");
         srcObject.put("name", aNode.getName());
         srcObject.put("path", aNode.getPath());
         srcObject.put("ref", aNode.getReference());
         srcObject.put("description", aNode.getDescription());
         srcObject.put("screenTip", aNode.getScreenTip());
         srcObject.put("traversalOrder", aNode.getTraversalOrder());
         srcObject.put("usage", aNode.getUsage());
         srcObject.put("dataType", aNode.getDataType());
         srcObject.put("regularAggregate", aNode.getRegularAggregate());

         currentNode.put("srcObject", srcObject);

         addToParent(currentNode);
      }

      public void visit(Measure aNode)
      {
         currentNode = new JSONObject();

         currentNode.put("text", aNode.getName());
         currentNode.put("leaf", true);

         JSONObject srcObject = new JSONObject();

         srcObject.put("adfType", "Measure");
         srcObject.put("name", aNode.getName());
         srcObject.put("path", aNode.getPath());
         srcObject.put("ref", aNode.getReference());
         srcObject.put("description", aNode.getDescription());
         srcObject.put("screenTip", aNode.getScreenTip());
         srcObject.put("traversalOrder", aNode.getTraversalOrder());
         srcObject.put("usage", aNode.getUsage());
         srcObject.put("dataType", aNode.getDataType());
         // regularAggregate is left out of srcObject entirely when null, instead of being stored
         // as a null value as query items and calculations do.
         if (aNode.getRegularAggregate() != null)
         {
            srcObject.put("regularAggregate", aNode.getRegularAggregate());
         }

         currentNode.put("srcObject", srcObject);

         addToParent(currentNode);
      }

      public void visit(Calculation aNode)
      {
         currentNode = new JSONObject();

         currentNode.put("text", aNode.getName());
         currentNode.put("leaf", true);

         JSONObject srcObject = new JSONObject();

         srcObject.put("adfType", "Calculation");
         srcObject.put("name", aNode.getName());
         srcObject.put("path", aNode.getPath());
         srcObject.put("ref", aNode.getReference());
         srcObject.put("description", aNode.getDescription());
         srcObject.put("screenTip", aNode.getScreenTip());
         srcObject.put("traversalOrder", aNode.getTraversalOrder());
         srcObject.put("usage", aNode.getUsage());
         srcObject.put("dataType", aNode.getDataType());
         srcObject.put("regularAggregate", aNode.getRegularAggregate());

         currentNode.put("srcObject", srcObject);

         addToParent(currentNode);
      }

      public void visit(QueryItemFolder aNode)
      {
         // Container kinds set no leaf key, unlike the item kinds, and each one is skipped when it
         // is the start node.
         if (aNode != startAtNode)
         {
            currentNode = new JSONObject();

            currentNode.put("text", aNode.getName());

            JSONObject srcObject = new JSONObject();

            srcObject.put("adfType", "QueryItemFolder");
            srcObject.put("name", aNode.getName());
            srcObject.put("path", aNode.getPath());
            srcObject.put("ref", aNode.getReference());
            srcObject.put("description", aNode.getDescription());
            srcObject.put("screenTip", aNode.getScreenTip());
            srcObject.put("traversalOrder", aNode.getTraversalOrder());

            currentNode.put("srcObject", srcObject);

            addToParent(currentNode);
         }
      }

      public void visit(Dimension aNode)
      {
         if (aNode != startAtNode)
         {
            currentNode = new JSONObject();

            currentNode.put("text", aNode.getName());

            JSONObject srcObject = new JSONObject();

            srcObject.put("adfType", "Dimension");
            srcObject.put("name", aNode.getName());
            srcObject.put("path", aNode.getPath());
            srcObject.put("ref", aNode.getReference());
            srcObject.put("description", aNode.getDescription());
            srcObject.put("screenTip", aNode.getScreenTip());
            srcObject.put("traversalOrder", aNode.getTraversalOrder());
            // dimensionType is the one attribute that Dimension adds beyond the common set.
            srcObject.put("dimensionType", aNode.getDimensionType());

            currentNode.put("srcObject", srcObject);

            addToParent(currentNode);
         }
      }

      public void visit(Hierarchy aNode)
      {
         if (aNode != startAtNode)
         {
            currentNode = new JSONObject();

            currentNode.put("text", aNode.getName());

            JSONObject srcObject = new JSONObject();

            srcObject.put("adfType", "Hierarchy");
            srcObject.put("name", aNode.getName());
            srcObject.put("path", aNode.getPath());
            srcObject.put("ref", aNode.getReference());
            srcObject.put("description", aNode.getDescription());
            srcObject.put("screenTip", aNode.getScreenTip());
            srcObject.put("traversalOrder", aNode.getTraversalOrder());

            currentNode.put("srcObject", srcObject);

            addToParent(currentNode);
         }
      }

      public void visit(Level aNode)
      {
         if (aNode != startAtNode)
         {
            currentNode = new JSONObject();

            currentNode.put("text", aNode.getName());

            JSONObject srcObject = new JSONObject();

            srcObject.put("adfType", "Level");
            srcObject.put("name", aNode.getName());
            srcObject.put("path", aNode.getPath());
            srcObject.put("ref", aNode.getReference());
            srcObject.put("description", aNode.getDescription());
            srcObject.put("screenTip", aNode.getScreenTip());
            srcObject.put("traversalOrder", aNode.getTraversalOrder());

            currentNode.put("srcObject", srcObject);

            addToParent(currentNode);
         }
      }

      public void visit(MeasureFolder aNode)
      {
         if (aNode != startAtNode)
         {
            currentNode = new JSONObject();

            currentNode.put("text", aNode.getName());

            JSONObject srcObject = new JSONObject();

            srcObject.put("adfType", "MeasureFolder");
            srcObject.put("name", aNode.getName());
            srcObject.put("path", aNode.getPath());
            srcObject.put("ref", aNode.getReference());
            srcObject.put("description", aNode.getDescription());
            srcObject.put("screenTip", aNode.getScreenTip());
            srcObject.put("traversalOrder", aNode.getTraversalOrder());

            currentNode.put("srcObject", srcObject);

            addToParent(currentNode);
         }
      }

      public void visit(QuerySubject aNode)
      {
         if (aNode != startAtNode)
         {
            currentNode = new JSONObject();

            currentNode.put("text", aNode.getName());

            JSONObject srcObject = new JSONObject();

            srcObject.put("adfType", "QuerySubject");
            srcObject.put("name", aNode.getName());
            srcObject.put("path", aNode.getPath());
            srcObject.put("ref", aNode.getReference());
            srcObject.put("description", aNode.getDescription());
            srcObject.put("screenTip", aNode.getScreenTip());
            srcObject.put("traversalOrder", aNode.getTraversalOrder());

            currentNode.put("srcObject", srcObject);

            addToParent(currentNode);
         }
      }

      public void visit(Filter aNode)
      {
         if (aNode != startAtNode)
         {
            currentNode = new JSONObject();

            currentNode.put("text", aNode.getName());
            // Filters are leaves, and they add their expression to the common attributes.
            currentNode.put("leaf", true);

            JSONObject srcObject = new JSONObject();

            srcObject.put("adfType", "Filter");
            srcObject.put("name", aNode.getName());
            srcObject.put("path", aNode.getPath());
            srcObject.put("ref", aNode.getReference());
            srcObject.put("description", aNode.getDescription());
            srcObject.put("screenTip", aNode.getScreenTip());
            srcObject.put("traversalOrder", aNode.getTraversalOrder());
            srcObject.put("expression", aNode.getExpression());

            currentNode.put("srcObject", srcObject);

            addToParent(currentNode);
         }
      }

      public void visit(MemberFolder aNode)
      {
         if (aNode != startAtNode)
         {
            currentNode = new JSONObject();

            currentNode.put("text", aNode.getName());

            JSONObject srcObject = new JSONObject();

            srcObject.put("adfType", "MemberFolder");
            srcObject.put("name", aNode.getName());
            srcObject.put("path", aNode.getPath());
            // parentPath is read from the folder's parent, so a member folder emitted here needs a
            // non-null parent. Description and screen tip are not included for member folders.
            srcObject.put("parentPath", aNode.getParent().getPath());
            srcObject.put("ref", aNode.getReference());
            srcObject.put("traversalOrder", aNode.getTraversalOrder());

            currentNode.put("srcObject", srcObject);

            addToParent(currentNode);
         }
      }
   }
}
