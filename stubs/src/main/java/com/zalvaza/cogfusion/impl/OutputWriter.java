// Stand-in for the BI server of the client library (com.zalvaza.cogfusion), written from the project's callers: writes the output of a report run in the formats asked for. No renderer: plain tables in each format.
package com.zalvaza.cogfusion.impl;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Element;

/**
 * The layout of a report page is a title and a table per container that shows a query: a list
 * shows its columns, a crosstab its row member, one column per value of its column member and its
 * measure in the cells, anything else every data item of its query. XML is the data set of the
 * query of the first container (its data items and types); CSV is the first table; the
 * spreadsheet formats are XML spreadsheets with a worksheet per table.
 */
public class OutputWriter {

	/** A table of the output. */
	public static class Block {
		final String name;
		final List<String> headers = new ArrayList<String>();
		final List<Object[]> rows = new ArrayList<Object[]>();

		Block(String aName) {
			name = aName;
		}
	}

	private final String title;
	private final List<Block> blocks = new ArrayList<Block>();
	private final ReportEngine.Result dataSet;

	/** Runs the queries the layout shows. */
	public OutputWriter(ReportEngine aEngine, String aDefaultTitle) {
		String staticTitle = aEngine.getSpec().valueOf("//pageHeader//textItem[@name='ReportTitle']//staticValue");
		title = staticTitle.length() > 0 ? staticTitle : aDefaultTitle;
		ReportEngine.Result first = null;
		for (Element each : (List<Element>) aEngine.getSpec().selectNodes("/report/layouts//*[@refQuery][not(ancestor::*[@refQuery])]")) {
			ReportEngine.Result result = aEngine.run(each.attributeValue("refQuery"));
			first = first == null ? result : first;
			blocks.add(each.getName().equals("crosstab") ? crosstab(each, result) : list(each, result));
		}
		if (first == null && aEngine.getSpec().selectSingleNode("/report/queries/query") != null) {
			first = aEngine.run(aEngine.getSpec().valueOf("/report/queries/query[1]/@name"));
			blocks.add(list(aEngine.getSpec().getRootElement(), first));
		}
		dataSet = first == null ? new ReportEngine.Result() : first;
	}

	private OutputWriter(OutputWriter aWhole, List<Block> aBlocks) {
		title = aWhole.title;
		dataSet = aWhole.dataSet;
		blocks.addAll(aBlocks);
	}

	private static Block list(Element aContainer, ReportEngine.Result aResult) {
		Block block = new Block(aContainer.attributeValue("name", aContainer.getName()));
		List<Integer> columns = new ArrayList<Integer>();
		for (Element each : (List<Element>) aContainer.selectNodes("listColumns/listColumn/listColumnBody//dataItemValue")) {
			if (aResult.indexOf(each.attributeValue("refDataItem")) >= 0) {
				columns.add(aResult.indexOf(each.attributeValue("refDataItem")));
			}
		}
		for (int i = 0; columns.isEmpty() && i < aResult.names.size(); i++) {
			columns.add(i);
		}
		for (int each : columns) {
			block.headers.add(aResult.names.get(each));
		}
		for (Object[] row : aResult.rows) {
			Object[] values = new Object[columns.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = row[columns.get(i)];
			}
			block.rows.add(values);
		}
		return block;
	}

	private static Block crosstab(Element aCrosstab, ReportEngine.Result aResult) {
		int rowItem = aResult.indexOf(aCrosstab.valueOf("crosstabRows//crosstabNodeMember/@refDataItem"));
		int columnItem = aResult.indexOf(aCrosstab.valueOf("crosstabColumns//crosstabNodeMember/@refDataItem"));
		int measure = aResult.indexOf(aCrosstab.valueOf("defaultMeasure/@refDataItem"));
		if (rowItem < 0 || columnItem < 0 || measure < 0) {
			return list(aCrosstab, aResult);
		}
		Block block = new Block(aCrosstab.attributeValue("name", "crosstab"));
		Set<String> rowValues = new LinkedHashSet<String>(), columnValues = new LinkedHashSet<String>();
		for (Object[] each : aResult.rows) {
			rowValues.add(Expression.text(each[rowItem]));
			columnValues.add(Expression.text(each[columnItem]));
		}
		block.headers.add(aResult.names.get(rowItem));
		block.headers.addAll(columnValues);
		List<String> columnList = new ArrayList<String>(columnValues);
		for (String rowValue : rowValues) {
			Object[] values = new Object[columnList.size() + 1];
			values[0] = rowValue;
			for (Object[] each : aResult.rows) {
				if (String.valueOf(rowValue).equals(Expression.text(each[rowItem])) && each[measure] != null) {
					int cell = columnList.indexOf(Expression.text(each[columnItem])) + 1;
					values[cell] = values[cell] == null ? each[measure] : Expression.number(values[cell]).add(Expression.number(each[measure]));
				}
			}
			block.rows.add(values);
		}
		return block;
	}

	/** The number of pages of the HTML formats at the given rows per page (0 for one page). */
	public int pageCount(int aRowsPerPage) {
		int pages = 1;
		for (Block each : blocks) {
			pages = aRowsPerPage <= 0 ? 1 : Math.max(pages, (each.rows.size() + aRowsPerPage - 1) / aRowsPerPage);
		}
		return pages;
	}

	/** The output of one page: the rows of each table that fall on it. */
	public OutputWriter page(int aPage, int aRowsPerPage) {
		List<Block> page = new ArrayList<Block>();
		for (Block each : blocks) {
			Block part = new Block(each.name);
			part.headers.addAll(each.headers);
			part.rows.addAll(aRowsPerPage <= 0 ? each.rows
					: each.rows.subList(Math.min(each.rows.size(), aPage * aRowsPerPage), Math.min(each.rows.size(), (aPage + 1) * aRowsPerPage)));
			page.add(part);
		}
		return new OutputWriter(this, page);
	}

	public static String mimeType(String aFormat) {
		return aFormat.equals("PDF") ? "application/pdf" : aFormat.equals("CSV") ? "text/csv" : aFormat.matches("XML|layoutDataXML|XHTML") ? "application/xml"
				: aFormat.matches("XLS|singleXLS|XLWA|spreadsheetML|xlsxData") ? "application/vnd.ms-excel" : "text/html";
	}

	/** The output in a format (the format names of the outputFormat run option). */
	public byte[] write(String aFormat) {
		try {
			if (aFormat.equals("PDF")) {
				return pdf();
			}
			StringBuilder out = new StringBuilder();
			if (aFormat.equals("XML") || aFormat.equals("layoutDataXML")) {
				out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataset xmlns=\"http://developer.cognos.com/schemas/xmldata/1/\">\n<metadata>\n");
				for (int i = 0; i < dataSet.names.size(); i++) {
					out.append("<item name=\"").append(xml(dataSet.names.get(i))).append("\" type=\"").append(dataSet.types.get(i)).append("\"/>\n");
				}
				out.append("</metadata>\n<data>\n");
				for (Object[] row : dataSet.rows) {
					out.append("<row>");
					for (Object each : row) {
						out.append(each == null ? "<value xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>" : "<value>" + xml(Expression.text(each)) + "</value>");
					}
					out.append("</row>\n");
				}
				out.append("</data>\n</dataset>\n");
			} else if (aFormat.equals("CSV")) {
				Block block = blocks.isEmpty() ? new Block("") : blocks.get(0);
				csv(out, block.headers.toArray());
				for (Object[] each : block.rows) {
					csv(out, each);
				}
			} else if (aFormat.matches("XLS|singleXLS|XLWA|spreadsheetML|xlsxData")) {
				out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n");
				for (Block block : blocks) {
					out.append("<Worksheet ss:Name=\"").append(xml(block.name)).append("\"><Table>\n");
					sheetRow(out, block.headers.toArray());
					for (Object[] each : block.rows) {
						sheetRow(out, each);
					}
					out.append("</Table></Worksheet>\n");
				}
				out.append("</Workbook>\n");
			} else {
				html(out, aFormat);
			}
			return out.toString().getBytes("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException("cannot write the " + aFormat + " output: " + e.getMessage(), e);
		}
	}

	private void html(StringBuilder aOut, String aFormat) {
		boolean fragment = aFormat.equals("HTMLFragment");
		if (aFormat.equals("XHTML")) {
			aOut.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		} else if (!fragment) {
			aOut.append("<html>");
		}
		if (!fragment) {
			aOut.append("<head><title>").append(xml(title)).append("</title></head><body>\n");
		}
		aOut.append("<h1>").append(xml(title)).append("</h1>\n");
		for (Block block : blocks) {
			aOut.append("<table border=\"1\">\n<tr>");
			for (String each : block.headers) {
				aOut.append("<th>").append(xml(each)).append("</th>");
			}
			aOut.append("</tr>\n");
			for (Object[] row : block.rows) {
				aOut.append("<tr>");
				for (Object each : row) {
					aOut.append("<td>").append(each == null ? "" : xml(Expression.text(each))).append("</td>");
				}
				aOut.append("</tr>\n");
			}
			aOut.append("</table>\n");
		}
		if (!fragment) {
			aOut.append("</body></html>\n");
		}
	}

	private byte[] pdf() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, bytes);
		document.open();
		document.add(new Paragraph(title));
		for (Block block : blocks) {
			PdfPTable table = new PdfPTable(Math.max(1, block.headers.size()));
			for (String each : block.headers) {
				table.addCell(each);
			}
			for (Object[] row : block.rows) {
				for (Object each : row) {
					table.addCell(each == null ? "" : Expression.text(each));
				}
			}
			table.completeRow();
			document.add(table);
		}
		document.close();
		return bytes.toByteArray();
	}

	private static void csv(StringBuilder aOut, Object[] aValues) {
		for (int i = 0; i < aValues.length; i++) {
			String value = aValues[i] == null ? "" : Expression.text(aValues[i]);
			aOut.append(i > 0 ? "," : "").append(value.matches(".*[\",\\n].*") ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
		}
		aOut.append("\r\n");
	}

	private static void sheetRow(StringBuilder aOut, Object[] aValues) {
		aOut.append("<Row>");
		for (Object each : aValues) {
			aOut.append("<Cell><Data ss:Type=\"").append(each instanceof BigDecimal ? "Number" : "String").append("\">")
					.append(each == null ? "" : xml(Expression.text(each))).append("</Data></Cell>");
		}
		aOut.append("</Row>\n");
	}

	private static String xml(String aText) {
		return StringEscapeUtils.escapeXml(aText);
	}
}
