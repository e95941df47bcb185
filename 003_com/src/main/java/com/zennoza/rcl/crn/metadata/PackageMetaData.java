/*
 * Holds one parsed package tree under a root folder and answers lookups of its nodes by ref and by
 * path. The constructor numbers every node in the order the root's accept walks them; the two
 * lookup maps are built lazily on the first query and reused after that. The nested ElementHandler
 * builds such a tree from dom4j streaming callbacks. onStart creates and pushes a node for each
 * recognized element, and onEnd pops it and attaches it to the node beneath it on the stack. After
 * parsing, getFolder or getRoot hands back the result, and reset must be called before the handler
 * is reused for another document.
 */
package com.zennoza.rcl.crn.metadata;

import com.zennoza.rcl.crn.CrnSettings;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.ElementPath;

/**
 * This class represents a Cognos Report Net package, or some subset of the package (like a Folder contained within
 * a Package)
 */
@XmlRootElement
public class PackageMetaData implements Serializable {
    /**
     * Fixed at 1L so serialized instances stay readable as long as the field layout is kept
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Log for debugging
     */
    private static final Log log = LogFactory.getLog(PackageMetaData.class);

    /**
     * Reference back to the CrnServerSettings used to create this object
     */
    private CrnSettings crnSettings;
    
    /**
     * package.searchPath.value
     */
    private String packagePath;
    
    /**
     * package root folder
     */
    private MetaDataFolder rootFolder;

    /**
     * map of CrnMetaDataNode.ref -> CrnMetaDataNode
     */
    private Map<String, IPackageMetaDataNode> nodesByRef;

    /**
     * map of CrnMetaDataNode.path -> CrnMetaDataNode
     */
    private Map<String, IPackageMetaDataNode> nodesByPath;

    /**
     * Default constructor required by JAXB
     */
    public PackageMetaData() {
    }
    
    /**
     * Constructor
     * @param aCrnSettings
     * @param aPackagePath package.searchPath.value
     * @param aRootFolder package root folder
     */
    public PackageMetaData(CrnSettings aCrnSettings, String aPackagePath, MetaDataFolder aRootFolder) {
        // The three fields are set before the traversal so the tree is complete when it is
        // numbered; the lookup maps are deliberately left null here.
        this.crnSettings = aCrnSettings;
        this.packagePath = aPackagePath;
        this.rootFolder = aRootFolder;
        
        // Numbering starts at 0 and rises by one per visited node, following each node's accept.
        // QueryItemFolder and QuerySubject visit themselves before their children, so for a query
        // subject holding two query items the subject gets 0 and the items get 1 and 2 (counting
        // from a fresh visitor).
        TraversalOrderVisitor traversalVisitor = new TraversalOrderVisitor();
        // rootFolder must be non-null here, or accept throws a NullPointerException; the lazy map
        // builder dereferences it the same way.
        this.rootFolder.accept(traversalVisitor);
    }
    
    /**
     * Accessor for crnSettings
     * @return crnSettings
     */
    public CrnSettings getCrnSettings() {
        return crnSettings;
    }
        
    /**
     * Accessor for packagePath
     * @return packagePath
     */
    @XmlElement
    public String getPackagePath() {
        return packagePath;
    }

    /**
     * Accessor for rootFolder
     * @return rootFolder
     */
    @XmlElement
    public MetaDataFolder getRootFolder() {
        return rootFolder;
    }
    
    /**
     * Accessor for CrnMetaDataNode by ref value
     * @param aRef
     * @return CrnMetaDataNode with the given ref value or null
     */
    public IPackageMetaDataNode getNodeByRef(String aRef) {
        // Builds both maps on the first call from any lookup method, so the first lookup pays the
        // full tree walk.
        this.ensureLazyMembersAreInitialized();
        // Returns null for an unknown ref, and also for the ref of any node that reports itself a
        // folder or query item folder, because addNode keeps those out of this map.
        return nodesByRef.get(aRef);
    }
    
    /**
     * Accessor for CrnMetaDataNode by path value
     * @param aPath
     * @return CrnMetaDataNode with the given path value or null
     */
    public IPackageMetaDataNode getNodeByPath(String aPath) {
        this.ensureLazyMembersAreInitialized();
        // Every visited node is entered by path, so folders are found here even though they are
        // absent from the ref map.
        return nodesByPath.get(aPath);
    }
    
    /**
     * Get the total number of nodes in this package
     * @return total node count
     */
    public int getTotalNodeCount() {
        this.ensureLazyMembersAreInitialized();
        // Counts distinct path keys, so two nodes with the same path count once. Because folders
        // are included, this can exceed the size of the ref map.
        return nodesByPath.size();
    }
    
    /**
     * Accessor for all CrnMetaDataNodes
     * @return a <b>read-only</b> Map of all CrnMetaDataNodes keyed by path value.
     */
    public Map getNodesByPath() {
        this.ensureLazyMembersAreInitialized();
        // Callers get a read-only view backed by the live map; put and remove on it throw
        // UnsupportedOperationException. The raw Map type means callers must cast keys to String
        // and values to IPackageMetaDataNode.
        return Collections.unmodifiableMap(nodesByPath);
    }

    /**
     * Accessor for all CrnMetaDataNodes
     * @return a <b>read-only</b> Map of all CrnMetaDataNodes keyed by ref value.
     */
    public Map getNodesByRef() {
        // Same read-only view as getNodesByPath, but keyed by ref and without folder or query item
        // folder nodes.
        this.ensureLazyMembersAreInitialized();
        return Collections.unmodifiableMap(nodesByRef);
    }
    
    /** Called by all the publicly accessible methods to ensure that the maps of ref -> node
     *  and path -> node have been initialized. */
    private synchronized void ensureLazyMembersAreInitialized() {
        // Checking only nodesByRef is enough because both maps are assigned together inside this
        // synchronized block. A second thread waits for the lock and then sees the finished maps,
        // so the tree is walked at most once per instance.
        if (this.nodesByRef == null) {
            // build up the map of href -> CrnMetaDataNode
            StopWatch timer = new StopWatch();           
            // The timer only feeds the debug message below; it has no effect on the result.
            timer.start();
            log.debug("building map of QueryItem.ref -> QueryItem");
            // Both maps are created before the walk because the anonymous visitor writes into them
            // through PackageMetaData.this.
            this.nodesByRef = new HashMap<String, IPackageMetaDataNode>();
            this.nodesByPath = new HashMap<String, IPackageMetaDataNode>();
            // Each of the thirteen node-type visit methods is overridden to route to addNode, so
            // every node type reached by the walk is indexed regardless of what the base visitor
            // does by default.
            this.rootFolder.accept(new AbstractMetaDataVisitor() {
                public void visit(MetaDataFolder aNode) {
                    this.addNode(aNode);
                }
                public void visit(QueryItem aNode) {
                    this.addNode(aNode);
                }
                public void visit(QueryItemFolder aNode) {
                    this.addNode(aNode);
                }
                public void visit(QuerySubject aNode) {
                    this.addNode(aNode);
                }
                public void visit(Filter aNode) {
                    this.addNode(aNode);
                }
                public void visit(Calculation aNode) {
                    this.addNode(aNode);
                }
                public void visit(Dimension aNode) {
                    this.addNode(aNode);
                }
                public void visit(Hierarchy aNode) {
                    this.addNode(aNode);
                }
                public void visit(Level aNode) {
                    this.addNode(aNode);
                }
                public void visit(Measure aNode) {
                    this.addNode(aNode);
                }
                public void visit(MeasureFolder aNode) {
                    this.addNode(aNode);
                }
                public void visit(Member aNode) {
                    this.addNode(aNode);
                }
                public void visit(MemberFolder aNode) {
                    this.addNode(aNode);
                }
                private void addNode(final IPackageMetaDataNode aNode) {
                    // A node that reports isQueryItemFolder or isFolder is skipped for the ref map
                    // only. When two indexed nodes share a ref, the one visited later replaces the
                    // earlier entry.
                    if (!aNode.isQueryItemFolder() && !aNode.isFolder()) {
                        // query item folders and folders are kept only in the by-path map
                        PackageMetaData.this.nodesByRef.put(aNode.getReference(), aNode);
                    }
                    // When paths collide, the later-visited node also wins here. Members folders
                    // made by ElementHandler have the path of their level or hierarchy plus
                    // "<Members>", so they get their own key.
                    PackageMetaData.this.nodesByPath.put(aNode.getPath(), aNode);
                }
            });
            // The timer is stopped before logging so the elapsed time printed covers only the map
            // build.
            timer.stop();
            log.debug("finished building map of CrnMetaDataNode.ref -> CrnMetaDataNode, total time was [" + timer + "]");
        }
    }
    
    /**
     * Assigns each node its position in the walk. A fresh instance starts at zero, so reusing one
     * instance would continue numbering from where the previous walk stopped.
     */
    static class TraversalOrderVisitor extends AbstractMetaDataVisitor {
        private int count;
        
        public TraversalOrderVisitor() {
            super();
        }
        
        @Override
        public void visit(MetaDataFolder aNode) {
            // Post-increment gives the first visited node 0 and leaves count one past the last
            // number handed out.
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(QueryItem aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(QueryItemFolder aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(QuerySubject aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(Filter aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(Calculation aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(Dimension aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(Hierarchy aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(Level aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(Measure aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(MeasureFolder aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(Member aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        @Override
        public void visit(MemberFolder aNode) {
            aNode.setTraversalOrder(this.count++);
        }
        /** @return the total number of traversable nodes */
        public int getTotalCount() {
            // After one full walk this equals the number of visited nodes, which is one more than
            // the highest traversal order assigned.
            return this.count;
        }
    }
    
    /**
     * Knows how to build up a PackageMetaData graph object from a dom4j Element stream.
     */
    public static class ElementHandler implements org.dom4j.ElementHandler {
        /**
         * log for debugging
         */
        private static final Log log = LogFactory.getLog(ElementHandler.class);

        /**
         * stack of nodes on the way up to the root
         */
        private Stack<AbstractMetaDataNode> nodes = new Stack<AbstractMetaDataNode>();

        /**
         * the last root node found
         */
        private CompositeMetaDataNode root;
        
        /**
         * the last found node regardless of whether it is root or not
         */
        private IPackageMetaDataNode lastFoundNode;
        
        /**
         * Called by dom4j when the start tag of an element is recognized.
         * 
         * @param aElementPath
         * @see org.dom4j.ElementHandler#onStart(org.dom4j.ElementPath)
         */
        public void onStart(ElementPath aElementPath) {
            // Only the element's name and attributes are read here. Child elements have not been
            // parsed yet, so children are attached later in onEnd.
            Element e = aElementPath.getCurrent();
            String currentName = e.getName();
            // Every branch reads _ref, _path and name, which stay null when absent. Description
            // and screenTip fall back to the empty string instead of null.
            if ("folder".equals(currentName)) {
                MetaDataFolder f = new MetaDataFolder(currentName);
                f.setReference(e.attributeValue("_ref"));
                f.setPath(e.attributeValue("_path"));
                f.setName(e.attributeValue("name"));
                f.setDescription(e.attributeValue("description", ""));
                f.setScreenTip(e.attributeValue("screenTip", ""));
                // A folder is a namespace only when isNamespace is exactly "1"; a missing
                // attribute or any other value gives false.
                f.setIsNameSpace("1".equals(e.attributeValue("isNamespace")));
                this.nodes.push(f);
            } else if (QuerySubject.ELEMENT_NAME.equals(currentName)) {
                QuerySubject qs = new QuerySubject(currentName);
                qs.setReference(e.attributeValue("_ref"));
                qs.setPath(e.attributeValue("_path"));
                qs.setName(e.attributeValue("name"));
                qs.setDescription(e.attributeValue("description", ""));
                qs.setScreenTip(e.attributeValue("screenTip", ""));
                this.nodes.push(qs);
            } else if (QueryItemFolder.ELEMENT_NAME.equals(currentName)) {
                QueryItemFolder qif = new QueryItemFolder(currentName);
                qif.setReference(e.attributeValue("_ref"));
                qif.setPath(e.attributeValue("_path"));
                qif.setName(e.attributeValue("name"));
                qif.setDescription(e.attributeValue("description", ""));
                qif.setScreenTip(e.attributeValue("screenTip", ""));
                this.nodes.push(qif);
            } else if (QueryItem.ELEMENT_NAME.equals(currentName)) {
                QueryItem queryItem = new QueryItem(currentName);
                queryItem.setReference(e.attributeValue("_ref"));
                queryItem.setPath(e.attributeValue("_path"));
                queryItem.setName(e.attributeValue("name"));
                queryItem.setDescription(e.attributeValue("description", ""));
                queryItem.setScreenTip(e.attributeValue("screenTip", ""));
                queryItem.setDataType(e.attributeValue("datatype"));
                queryItem.setColumnName(e.attributeValue("columnName"));
                // Integer.parseInt throws NumberFormatException when size or precision is missing
                // or not a whole number, which aborts the handling of this element.
                queryItem.setSize(Integer.parseInt(e.attributeValue("size")));
                queryItem.setUsage(e.attributeValue("usage"));                                    
                queryItem.setPrecision(Integer.parseInt(e.attributeValue("precision")));
                queryItem.setSemiAggregate(e.attributeValue("semiAggregate"));
                queryItem.setRegularAggregate(e.attributeValue("regularAggregate"));
                queryItem.setFormat(e.attributeValue("format"));
                // Boolean.parseBoolean yields true only for "true" in any letter case; a missing
                // attribute gives false.
                queryItem.setNullable(Boolean.parseBoolean(e.attributeValue("nullable")));
                queryItem.setExpression(e.attributeValue("expression"));
                this.nodes.push(queryItem);
            } else if ("filter".equals(currentName)) {
                Filter queryItem = new Filter(currentName);
                queryItem.setReference(e.attributeValue("_ref"));
                queryItem.setPath(e.attributeValue("_path"));
                queryItem.setName(e.attributeValue("name"));
                queryItem.setDescription(e.attributeValue("description", ""));
                queryItem.setScreenTip(e.attributeValue("screenTip", ""));
                // Unlike the other branches, this one uses attribute(), which returns null when
                // the attribute is missing. A filter without an expression attribute therefore
                // throws a NullPointerException here.
                queryItem.setExpression(e.attribute("expression").getValue());
                this.nodes.push(queryItem);
            } else if ("calculation".equals(currentName)) {
                Calculation queryItem = new Calculation(currentName);
                queryItem.setReference(e.attributeValue("_ref"));
                queryItem.setPath(e.attributeValue("_path"));
                queryItem.setName(e.attributeValue("name"));
                queryItem.setDescription(e.attributeValue("description", ""));
                queryItem.setScreenTip(e.attributeValue("screenTip", ""));
                queryItem.setDataType(e.attributeValue("datatype"));
                queryItem.setColumnName(e.attributeValue("columnName"));
                // Same parsing rules as for queryItem: size and precision must be present and
                // numeric.
                queryItem.setSize(Integer.parseInt(e.attributeValue("size")));
                queryItem.setUsage(e.attributeValue("usage"));                                    
                queryItem.setPrecision(Integer.parseInt(e.attributeValue("precision")));
                queryItem.setSemiAggregate(e.attributeValue("semiAggregate"));
                queryItem.setRegularAggregate(e.attributeValue("regularAggregate"));
                this.nodes.push(queryItem);
            } else if ("dimension".equals(currentName)) {
                Dimension dimension = new Dimension(currentName);
                dimension.setReference(e.attributeValue("_ref"));
                dimension.setPath(e.attributeValue("_path"));
                dimension.setName(e.attributeValue("name"));
                dimension.setDescription(e.attributeValue("description", ""));
                dimension.setScreenTip(e.attributeValue("screenTip", ""));
                dimension.setDimensionType(e.attributeValue("type"));
                this.nodes.push(dimension);
            } else if ("level".equals(currentName)) {
                Level level = new Level(currentName);
                level.setReference(e.attributeValue("_ref"));
                level.setPath(e.attributeValue("_path"));
                level.setName(e.attributeValue("name"));
                level.setDescription(e.attributeValue("description", ""));
                level.setScreenTip(e.attributeValue("screenTip", ""));
                // Each level gets a synthetic Members folder before any parsed children are
                // attached. For a level whose path is "[T].[Year]", the folder's path is
                // "[T].[Year]<Members>", and its ref is built from the level's ref the same way.
                MemberFolder mf = new MemberFolder("Members");
                mf.setPath(level.getPath() +"<Members>");
                mf.setReference(level.getReference() + "<Members>");
                level.addChildNode(mf);
                this.nodes.push(level);
            } else if ("measure".equals(currentName)) {
                Measure queryItem = new Measure(currentName);
                queryItem.setReference(e.attributeValue("_ref"));
                queryItem.setPath(e.attributeValue("_path"));
                queryItem.setName(e.attributeValue("name"));
                queryItem.setDescription(e.attributeValue("description", ""));
                queryItem.setScreenTip(e.attributeValue("screenTip", ""));
                queryItem.setDataType(e.attributeValue("datatype"));
                queryItem.setColumnName(e.attributeValue("columnName"));
                // Same numeric requirement for size and precision as for queryItem and
                // calculation.
                queryItem.setSize(Integer.parseInt(e.attributeValue("size")));
                queryItem.setUsage(e.attributeValue("usage"));                                    
                queryItem.setPrecision(Integer.parseInt(e.attributeValue("precision")));
                queryItem.setSemiAggregate(e.attributeValue("semiAggregate"));
                queryItem.setRegularAggregate(e.attributeValue("regularAggregate"));
                queryItem.setExpression(e.attributeValue("expression"));
                this.nodes.push(queryItem);
            } else if ("measureFolder".equals(currentName)) {
                MeasureFolder qif = new MeasureFolder(currentName);
                qif.setReference(e.attributeValue("_ref"));
                qif.setPath(e.attributeValue("_path"));
                qif.setName(e.attributeValue("name"));
                qif.setDescription(e.attributeValue("description", ""));
                qif.setScreenTip(e.attributeValue("screenTip", ""));
                this.nodes.push(qif);
            } else if ("member".equals(currentName)) {
                Member member = new Member(currentName);
                member.setReference(e.attributeValue("_ref"));
                member.setPath(e.attributeValue("_path"));
                member.setName(e.attributeValue("name"));
                member.setDescription(e.attributeValue("description", ""));
                member.setScreenTip(e.attributeValue("screenTip", ""));
                member.setLevelLabel(e.attributeValue("levelLabel"));
                member.setLevelNumber(e.attributeValue("levelNumber"));
                member.setLevelUniqueName(e.attributeValue("levelUniqueName"));
                member.setMemberUniqueName(e.attributeValue("memberUniqueName"));
                member.setParentUniqueName(e.attributeValue("parentUniqueName"));
                member.setMemberCaption(e.attributeValue("memberCaption"));
                this.nodes.push(member);
            } else if ("hierarchy".equals(currentName)) {
                Hierarchy hierarchy = new Hierarchy(currentName);
                hierarchy.setReference(e.attributeValue("_ref"));                
                hierarchy.setPath(e.attributeValue("_path"));
                hierarchy.setName(e.attributeValue("name"));
                hierarchy.setDescription(e.attributeValue("description", ""));
                hierarchy.setScreenTip(e.attributeValue("screenTip", ""));
                // Hierarchies get the same synthetic Members folder as levels, with paths and refs
                // derived from the hierarchy's own values.
                MemberFolder mf = new MemberFolder("Members");
                mf.setPath(hierarchy.getPath() + "<Members>");
                mf.setReference(hierarchy.getReference() + "<Members>");
                hierarchy.addChildNode(mf);
                this.nodes.push(hierarchy);
            } else {
                // Nothing is pushed for an unknown element. onEnd skips the same names, which
                // keeps pushes and pops balanced.
                log.warn("don't know how to handle element ["+ e.getName() +"]");
            }
        }

        /**
         * Called by dom4j when an end tag of an element is found.
         * 
         * @param aElementPath
         * @see org.dom4j.ElementHandler#onEnd(org.dom4j.ElementPath)
         */
        public void onEnd(ElementPath aElementPath) {
            Element e = aElementPath.getCurrent();
            // This filter must match the names onStart handles exactly. If an element were pushed
            // but not popped, or popped but not pushed, every later parent-child link would be
            // wrong.
            if (!isHandledElement(e.getName())) {
                return;
            }

            // The top of the stack is the node whose end tag just closed, because its children
            // were already attached and popped when their own end tags closed.
            AbstractMetaDataNode currentNode = (this.nodes.empty()) ? null : this.nodes.pop();
            // The next node down is the enclosing handled element. It must be a
            // CompositeMetaDataNode, so a handled element nested inside a leaf such as a queryItem
            // raises a ClassCastException.
            CompositeMetaDataNode parentNode = (this.nodes.empty()) ? null : (CompositeMetaDataNode) this.nodes.pop();
            if (parentNode != null) {
                parentNode.addChildNode(currentNode);
                // The parent is pushed back so its later siblings can still attach to it.
                this.nodes.push(parentNode);
                // Trace for folder > querySubject > queryItem. Closing queryItem attaches it to
                // querySubject and sets root to querySubject. Closing querySubject attaches it to
                // the folder and sets root to the folder. Closing the folder pops it with nothing
                // beneath, so root stays the folder.
                this.root = parentNode;
            }
            if (currentNode != null) {
                // This records the last closed node. It covers an outermost element that had no
                // handled children, in which case root is never set.
                this.lastFoundNode = currentNode;
            }
        }

        /** @return the CrnMetaDataNode structure build up by parsing the xml. */
        public MetaDataFolder getFolder() {
            // Returns null if no child was ever attached, and throws ClassCastException if the
            // outermost composite was not a folder, for example when parsing starts at a
            // querySubject.
            return (MetaDataFolder) this.root;
        }

        /** @return true if onStart pushes a node for an element with the given name */
        private static boolean isHandledElement(String aName) {
            return "folder".equals(aName) || QuerySubject.ELEMENT_NAME.equals(aName)
                    || QueryItemFolder.ELEMENT_NAME.equals(aName) || QueryItem.ELEMENT_NAME.equals(aName)
                    || "filter".equals(aName) || "calculation".equals(aName) || "dimension".equals(aName)
                    || "level".equals(aName) || "measure".equals(aName) || "measureFolder".equals(aName)
                    || "member".equals(aName) || "hierarchy".equals(aName);
        }

        public IPackageMetaDataNode getRoot() {
            // Prefers the last composite that received a child; otherwise falls back to the last
            // closed node, so a lone leaf element is still returned.
            return (root != null) ? root : lastFoundNode;
        }
        
        /**
         * This method clears the root and the node stack so that we can re-use this 
         * ElementHandler.
         */
        public void reset() {
            // All three fields are cleared together. Otherwise the previous document's root, or
            // leftover stack entries from an unbalanced parse, would be mixed into the next
            // result.
            this.root = null;
            this.lastFoundNode = null;
            this.nodes.clear();
        }
    }
}
