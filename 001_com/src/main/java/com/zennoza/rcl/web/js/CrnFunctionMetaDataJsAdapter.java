/*
 * Turns a function metadata tree into two client forms: JavaScript statements that rebuild it from
 * CrnFunctionGroup and CrnFunction objects, and a JSON array of tree nodes with text, leaf,
 * children and srcObject fields. Both methods walk the tree with a visitor passed to
 * FunctionMetaData.accept. Each keeps a map from a group's traversal order to its output node, so
 * a child can be attached to its parent's node. This works only if accept visits every group
 * before its children and groups have distinct traversal orders; a node with no parent becomes a
 * root.
 */
package com.zennoza.rcl.web.js;

import com.zennoza.rcl.crn.metadata.Function;
import com.zennoza.rcl.crn.metadata.FunctionExample;
import com.zennoza.rcl.crn.metadata.FunctionGroup;
import com.zennoza.rcl.crn.metadata.FunctionMetaData;
import com.zennoza.rcl.crn.metadata.IFunctionMetaDataNode;
import com.zennoza.rcl.crn.metadata.IFunctionMetaDataVisitor;

import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Converts crn function meta data to javascript code and JSON.
 *
 */
public class CrnFunctionMetaDataJsAdapter
    extends
        AbstractJsAdapter {

    private static final Log log = LogFactory.getLog(CrnFunctionMetaDataJsAdapter.class);

    /**
     * Converts the given crn function meta data to JavaScript.
     * @param aFunctionMetaData - the meta data to convert.
     * @return the javascript code.
     */
    public static String toJsCrnFunctionMetaData(FunctionMetaData aFunctionMetaData) {
        // Final so the anonymous visitor can append to it; all output goes into this one buffer in
        // visiting order.
        final StringBuffer js = new StringBuffer(8192);

        // The prelude declares groupsByTo, a JS object keyed by traversal order, which the
        // generated statements fill and then read to attach children.
        js.append("var crnFunctionMetaData = new CrnFunctionMetaData('" + StringEscapeUtils.escapeJavaScript(aFunctionMetaData.getPackagePath()) + "');\n"
                + "var groupsByTo = new Object();\n" + "var node = null;\n");

        aFunctionMetaData.accept(new IFunctionMetaDataVisitor() {

            public void visit(FunctionGroup aGroup) {
                js.append("node = new CrnFunctionGroup ('" + esc(aGroup.getName()) + "', " + aGroup.getTraversalOrder() + ");\n");
                commonJs(aGroup);
            }

            public void visit(Function aFunction) {
                // Every string is escaped and single-quoted, except drop text, which becomes the
                // JS literal null when missing. For example, a function named sum with traversal
                // order 4 starts with node = new CrnFunction ('sum', 4,.
                js.append("node = new CrnFunction ('" + esc(aFunction.getName()) + "', " + aFunction.getTraversalOrder() + ",'" + esc(aFunction.getType())
                        + "','" + esc(aFunction.getSyntax()) + "'," + (aFunction.getDropText() != null
                            ? "'" + esc(aFunction.getDropText()) + "'"
                            : "null") + ",'" + esc(aFunction.getTip()) + "');\n");
                commonJs(aFunction);
            }

            // A group is registered under its own order before being attached. For example, group
            // 3 under parent 1 writes groupsByTo[3] = node; then groupsByTo[1].addChild(node);.
            // That second line fails in the browser unless the parent's statements were emitted
            // earlier.
            void commonJs(IFunctionMetaDataNode aNode) {
                if (aNode.isFunctionGroup()) {
                    js.append("groupsByTo[" + aNode.getTraversalOrder() + "] = node;\n");
                }

                // A node with no parent is set as rootFunctionGroup; if several such nodes are
                // visited, the last one is kept.
                js.append(aNode.getParent() != null
                    ? ("groupsByTo[" + aNode.getParent().getTraversalOrder() + "].addChild(node);\n")
                    : "crnFunctionMetaData.rootFunctionGroup = node;\n");
            }
        });

        return js.toString();
    }

    /**
     * Converts the given CRN function meta data to a JSON array.
     * @param aFunctionMetaData - the meta data model to convert.
     * @return the string representing the JSON object
     */
    public static String toExtJsCrnFunctionMetaData(FunctionMetaData aFunctionMetaData) {
        // Holds only the top-level nodes, those without a parent, and is serialized as the result.
        final JSONArray container = new JSONArray();
        // Only groups are added, keyed by traversal order as a string; for example order 7 is
        // stored under "7".
        final HashMap<String, JSONObject> groupNodes = new HashMap<String, JSONObject>();

        aFunctionMetaData.accept(new IFunctionMetaDataVisitor() {

            public void visit(FunctionGroup aGroup) {
                JSONObject node = new JSONObject();
                node.put("text", aGroup.getName());

                JSONObject srcObject = new JSONObject();
                srcObject.put("adfType", "FunctionGroup");
                srcObject.put("name", aGroup.getName());
                srcObject.put("traversalOrder", aGroup.getTraversalOrder());
                node.put("srcObject", srcObject);

                // Converting through Integer gives the same string key that addToParent builds
                // from the parent's order.
                Integer t = new Integer(aGroup.getTraversalOrder());
                groupNodes.put(t.toString(), node);

                addToParent(aGroup, node);
            }

            public void visit(Function aFunction) {
                JSONObject node = new JSONObject();
                node.put("text", aFunction.getName());
                // Only functions are marked as leaves; a group node gets a children array only
                // when its first child is added.
                node.put("leaf", true);

                JSONObject srcObject = new JSONObject();
                srcObject.put("adfType", aFunction.getType());
                srcObject.put("name", aFunction.getName());
                srcObject.put("traversalOrder", aFunction.getTraversalOrder());
                srcObject.put("syntax", aFunction.getSyntax());
                // Both branches give the drop text or null, so a missing drop text becomes JSON
                // null.
                srcObject.put("dropText", aFunction.getDropText() != null
                    ? aFunction.getDropText()
                    : null);
                srcObject.put("tip", aFunction.getTip());
                JSONArray examples = new JSONArray();
                srcObject.put("examples", examples);
                // Each example is copied as example, result and resultData; the array stays empty
                // when the function has none.
                for (FunctionExample functionExample : aFunction.getExamples()) {
                    JSONObject example = new JSONObject();
                    example.put("example", functionExample.getExample());
                    example.put("result", functionExample.getResult());
                    example.put("resultData", functionExample.getResultData());
                    examples.add(example);
                }
                node.put("srcObject", srcObject);

                addToParent(aFunction, node);
            }

            void addToParent(IFunctionMetaDataNode aMetaDataNode, JSONObject aNode) {
                if (aMetaDataNode.getParent() != null) {
                    Integer t = new Integer(aMetaDataNode.getParent().getTraversalOrder());
                    JSONObject parent = groupNodes.get(t.toString());

                    // If the parent group was not visited earlier, parent is null and this line
                    // throws NullPointerException.
                    JSONArray children = (JSONArray) parent.get("children");
                    if (children == null) {
                        children = new JSONArray();
                        parent.put("children", children);
                    }
                    children.add(aNode);
                }
                else {
                    // Root nodes get isFunctionsRootNode in srcObject and are marked expanded
                    // before joining the container.
                    JSONObject srcObject = (JSONObject) aNode.get("srcObject");
                    srcObject.put("isFunctionsRootNode", true);

                    aNode.put("expanded", true);
                    container.add(aNode);
                }
            }
        });

        return container.toJSONString();
    }
}
