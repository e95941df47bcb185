/*
 * Dashboard module whose URL is a link builder chosen from its properties: "linkBuilderFactory"
 * names a factory class to instantiate, otherwise the factory of the "rclCustomerEnvironment" bean
 * is used, and "rel" picks the builder from that factory. The builder gets a token resolver bound
 * to this module, and getUrl and getMaximizedUrl both obtain a new builder on each call.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.base.PersistentPropertySetTokenResolver;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.util.ILinkBuilder;
import com.zennoza.rcl.util.ILinkBuilderFactory;
import com.zennoza.rcl.util.ITokenResolver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LinkBuilderDashboardModule
    extends AbstractDashboardModule
    implements IDashboardModule
{
    private static final Log log = LogFactory.getLog( LinkBuilderDashboardModule.class );

    public LinkBuilderDashboardModule()
    {
    }

    public LinkBuilderDashboardModule( String aName )
    {
        super( aName );
    }


    protected ILinkBuilder getLinkBuilder()
    {
        String linkBuilderFactoryClassname = super.getPropertyValue( "linkBuilderFactory" );
        String rel = super.getPropertyValue( "rel" );
        ILinkBuilder linkBuilder = null;

        if ( linkBuilderFactoryClassname != null )
        {
            try
            {
                Class<?> linkBuilderFactoryClass = Class.forName( linkBuilderFactoryClassname );
                // The named class needs a public no-argument constructor and must implement
                // ILinkBuilderFactory; a missing class, a failed construction, a bad cast or a
                // factory error all end in the IllegalStateException below, after the original
                // exception is logged.
                linkBuilder = ( ( ILinkBuilderFactory ) linkBuilderFactoryClass.newInstance() ).getLinkBuilderForRel( rel );
            }
            catch (Exception e)
            {
                log.error( e.getMessage(), e );
                throw new IllegalStateException( "failed to configure LinkBuilderDashboardModule [" + getId() + "], lbClass = [" + linkBuilderFactoryClassname + "]" );
            }
        }
        else
        {
            ILinkBuilderFactory linkBuilderFactory = ( ( IRclCustomerEnvironment ) ( RclAppContext.getAppContext().getBean( "rclCustomerEnvironment" ) ) ).getLinkBuilderFactory();

            linkBuilder = linkBuilderFactory.getLinkBuilderForRel( rel );
        }

        if ( linkBuilder != null )
        {
            // Only a non-null builder gets the resolver; a null from the factory is returned
            // unchanged.
            linkBuilder.withResolver( new ITokenResolver[] {new PersistentPropertySetTokenResolver( this )} );
        }

        return linkBuilder;
    }

    public ILinkBuilder getUrl()
    {
        return getLinkBuilder();
    }

    public ILinkBuilder getMaximizedUrl()
    {
        return getUrl();
    }

    public IDashboardModule cloneModule()
    {
        // The clone holds only the fields that copyAbstractFields copies; nothing else is set
        // here.
        LinkBuilderDashboardModule clone = new LinkBuilderDashboardModule();

        super.copyAbstractFields( clone );

        return clone;
    }

}
