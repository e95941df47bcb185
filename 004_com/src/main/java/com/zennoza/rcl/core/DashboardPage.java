/*
 * Models one dashboard page: an unordered set of modules, a column count, comma-separated column
 * ratios and an index for ordering. getDashboardColumns derives per-column lists sorted by module
 * position and caches them. Adding or removing a module, replacing the set, or changing the column
 * count marks the cache stale. clonePage copies the page and its modules, then rewires composite
 * modules to their cloned children.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.base.AbstractEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DashboardPage extends AbstractEntity implements Serializable
{

  private Long id;
  private String name = "";
  private Set<IDashboardModule> dashboardModules = new HashSet<IDashboardModule>();
  private int numberOfColumns = 2;
  private String columnRatios = "0.5,0.5";
  private int index;
  //Another view of the modules in dashboardModules, grouped by column
  private List<DashboardColumn> columns;
  //Whether columns has to be rebuilt from dashboardModules
  private boolean columnsOutOfSync = true;

  public DashboardPage()
  {
  }

  public DashboardPage(String aName, int aNumberOfColumns)
  {
    // Column ratios keep their default, so a count other than 2 leaves them at "0.5,0.5" until
    // setColumnRatios or setNumberOfColumns with true is called.
    name = aName;
    numberOfColumns = aNumberOfColumns;
  }

  public Long getId()
  {
    return id;
  }

  public void setId(Long aId)
  {
    id = aId;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String aName)
  {
    name = aName;
  }

  public Set<IDashboardModule> getDashboardModules()
  {
    return dashboardModules;
  }

  public void setDashboardModules(Set<IDashboardModule> aDashboardModules)
  {
    dashboardModules = aDashboardModules;
    columnsOutOfSync = true;
  }

  public void addDashboardModule(IDashboardModule aDashboardModule)
  {
    //A position of -1 means unset: place the module at the end of its column
    if (aDashboardModule.getPosition() == -1)
    {
      // Reading the columns may rebuild the cache first, so the position set below counts the
      // modules the column holds now.
      List<DashboardColumn> currentPageColumns = getDashboardColumns();
      // A column index past the last column has no list to count, so the module goes first. For
      // example, column 3 on a two-column page gets position 0, while column 1 already holding two
      // modules gives position 2.
      if (aDashboardModule.getColumn() > currentPageColumns.size() - 1)
      {
        aDashboardModule.setPosition(0);
      }
      else
      {
        DashboardColumn referencedColumn = currentPageColumns.get(aDashboardModule.getColumn());
        aDashboardModule.setPosition(referencedColumn.getModules().size());
      }
    }
    dashboardModules.add(aDashboardModule);
    // The module is linked back to this page, and the cache is marked stale so the next read
    // regroups it.
    aDashboardModule.setParentPage(this);
    columnsOutOfSync = true;
  }

  public void removeDashboardModule(IDashboardModule aChild)
  {
    removeDashboardModule(aChild.getId());
  }

  public void removeDashboardModule(Long aChildModuleId)
  {
    // Only the first module with a matching id is removed, and the id must not be null. Breaking
    // right after the removal stops the for-each iterator from advancing over a modified set,
    // which would throw ConcurrentModificationException.
    for (IDashboardModule eachModule : dashboardModules)
    {
      if (aChildModuleId.equals(eachModule.getId()))
      {
        eachModule.setParentPage(null);
        dashboardModules.remove(eachModule);
        columnsOutOfSync = true;
        break;
      }
    }
  }

  public int getNumberOfColumns()
  {
    return numberOfColumns;
  }

  public void setNumberOfColumns(int aNumberOfColumns)
  {
    setNumberOfColumns(aNumberOfColumns, false);
  }

  public void setNumberOfColumns(int aNumberOfColumns, boolean aSetDefaultColumnRatios)
  {
    numberOfColumns = aNumberOfColumns;
    columnsOutOfSync = true;
    if (aSetDefaultColumnRatios)
    {
      // The ratios are rebuilt from the new count, so after this call they list one share per
      // column.
      setColumnRatios(getDefaultColumnRatios(numberOfColumns));

    }
  }

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int aIndex)
  {
    index = aIndex;
  }

  /*
  * String representing how the page columns are proportioned.
  * The format of the this is a comma delimited set of floats
  * indicating the proportions for each column.
  */
  public String getColumnRatios()
  {
    return columnRatios;
  }

  public void setColumnRatios(String columnRatios)
  {
    this.columnRatios = columnRatios;
  }

  public List<DashboardColumn> getDashboardColumns()
  {
    // The flag is cleared only after a rebuild returns, so a rebuild that throws leaves it set and
    // the next call tries again.
    if (columnsOutOfSync)
    {
      updateColumns();
      columnsOutOfSync = false;
    }
    return columns;
  }

  private void updateColumns()
  {
    columns = new ArrayList<DashboardColumn>(numberOfColumns);
    for (int i = 0; i < numberOfColumns; i++)
    {
      columns.add(new DashboardColumn());
    }
    Iterator moduleIterator = dashboardModules.iterator();
    while (moduleIterator.hasNext())
    {
      IDashboardModule eachModule = (IDashboardModule)moduleIterator.next();
      // Each module's column must be from 0 to numberOfColumns minus 1; any other value makes this
      // get throw IndexOutOfBoundsException.
      DashboardColumn column = columns.get(eachModule.getColumn());
      column.addModule(eachModule);
    }
    Iterator columnIterator = columns.iterator();
    while (columnIterator.hasNext())
    {
      DashboardColumn eachDashboardColumn = (DashboardColumn)columnIterator.next();
      // Sorts each column ascending by position, so positions 2, 0, 1 come out as 0, 1, 2; the set
      // gives no order before this.
      Collections.sort(eachDashboardColumn.getModules(), new Comparator()
      {
        public int compare(Object anObject1, Object anObject2)
        {
          return ((IDashboardModule)anObject1).getPosition() - ((IDashboardModule)anObject2).getPosition();
        }
      });
    }
  }


  public DashboardPage clonePage()
  {
    DashboardPage clone = new DashboardPage(name, numberOfColumns);
    clone.setIndex(index);
    clone.setColumnRatios(columnRatios);
    // Maps each original module id to its copy so the second pass can find the clone of any child;
    // this relies on module ids being distinct.
    HashMap<Long, IDashboardModule> oldModuleIdToNewModule = new HashMap<Long, IDashboardModule>();
    for (IDashboardModule eachModule : dashboardModules)
    {
      IDashboardModule clonedModule = eachModule.cloneModule();
      clone.addDashboardModule(clonedModule);
      oldModuleIdToNewModule.put(eachModule.getId(), clonedModule);
    }
    // Runs only after every module has been cloned, since a composite's children may come later in
    // the set's iteration order.
    for (IDashboardModule eachModule : dashboardModules)
    {
      if (eachModule instanceof CompositeDashboardModule)
      {
        CompositeDashboardModule originalCompositeModule = (CompositeDashboardModule)eachModule;
        CompositeDashboardModule clonedCompositeModule = (CompositeDashboardModule)oldModuleIdToNewModule.get(originalCompositeModule.getId());
        for (IDashboardModule eachOriginalChildModule : originalCompositeModule.getChildModules())
        {
          // Children are looked up by id, so each child of the cloned composite is the copy on the
          // new page, not the original.
          clonedCompositeModule.addChildModule(oldModuleIdToNewModule.get(eachOriginalChildModule.getId()));
        }
      }
    }
    return clone;

  }

  public static String getDefaultColumnRatios(int aNumColumns)
  {
    // Each column gets an equal share with three decimals: 3 columns give "0.333,0.333,0.333" and
    // 2 give "0.500,0.500". String.format uses Locale.ROOT, so the decimal mark is always a dot.
    String eachCol = String.format(Locale.ROOT, "%.3f", (1.0f / aNumColumns));
    StringBuilder sb = new StringBuilder(32);
    for (int i = 0; i < aNumColumns; i++)
    {
      sb.append(eachCol).append(",");
    }
    // Drops the trailing comma. With a count of 0 the loop adds nothing and this call throws
    // StringIndexOutOfBoundsException.
    sb.deleteCharAt(sb.length() - 1);
    return sb.toString();
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof DashboardPage)) return false;
    if (!super.equals(o)) return false;

    DashboardPage that = (DashboardPage)o;

    // Compares the superclass state, name, ratios, column count and index; id and modules are left
    // out, and hashCode uses the same fields.
    if (numberOfColumns != that.numberOfColumns) return false;
    if (index != that.index) return false;
    if (name != null ? !name.equals(that.name) : that.name != null) return false;
    if (columnRatios != null ? !columnRatios.equals(that.columnRatios) : that.columnRatios != null) return false;

    return true;
  }

  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (columnRatios != null ? columnRatios.hashCode() : 0);
    result = 31 * result + numberOfColumns;
    result = 31 * result + index;
    return result;
  }

  public String toString()
  {
    return "DashboardPage{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", dashboardModules=" + dashboardModules +
            ", numberOfColumns=" + numberOfColumns +
            ", columnRatios='" + columnRatios + '\'' +
            ", index=" + index +
            ", columns=" + columns +
            ", columnsOutOfSync=" + columnsOutOfSync +
            " }";
  }

}
