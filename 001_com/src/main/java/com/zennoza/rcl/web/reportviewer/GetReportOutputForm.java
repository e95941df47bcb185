package com.zennoza.rcl.web.reportviewer;

import com.zennoza.rcl.web.framework.AbstractRclForm;

public class GetReportOutputForm extends AbstractRclForm
{
    private Long rerId;
    private String outputFormat;
    private Long outputId;
    private Integer pageNum;

    /**
     * @return the rerId
     */
    public Long getRerId()
    {
        return rerId;
    }

    /**
     * @param aRerId the rerId to set
     */
    public void setRerId( Long aRerId )
    {
        this.rerId = aRerId;
    }

    /**
     * @return outputId
     */
    public Long getOutputId()
    {
        return outputId;
    }

    /**
     * @param aOutputId the outputId to set
     */
    public void setOutputId( Long aOutputId )
    {
        this.outputId = aOutputId;
    }

    /**
     * @return page number
     */
    public Integer getPageNum()
    {
        return pageNum;
    }

    /**
     * @param aPageNum set the page number
     */
    public void setPageNum( Integer aPageNum )
    {
        this.pageNum = aPageNum;
    }

    /**
     * @return the short name of the requested format. For example, HTML, or csv.
     */
    public String getOutputFormat()
    {
        return outputFormat;
    }

    /**
     * @param aOutputFormat the format for the output, expressed as the format's short name.
     */
    public void setOutputFormat( String aOutputFormat )
    {
        this.outputFormat = aOutputFormat;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append( GetReportOutputForm.class.getName() );
        buff.append( " {" );
        buff.append( "{" + super.toString() + "} " );
        buff.append( "rerId=" );
        buff.append( rerId );
        buff.append( ", outputFormat='" );
        buff.append( outputFormat );
        buff.append( "'" );
        buff.append( "}" );
        return buff.toString();
    }
}
