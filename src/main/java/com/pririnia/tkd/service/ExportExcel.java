package com.pririnia.tkd.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Grids exported as Excel workbooks (.xlsx). */
public class ExportExcel
{
	/**
	 * A workbook of one sheet named after the title: a row of the headers, then a row per
	 * grid row whose cell j is the row's value under keys[j].
	 */
	public Workbook prepareWorkbook(String[] headers, JSONArray rows, String title, String[] keys)
	{
		Workbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet(title);
		Row headerRow = sheet.createRow(0);
		for (int j = 0; j < headers.length; j++)
		{
			headerRow.createCell(j).setCellValue(headers[j]);
		}
		for (int i = 0; i < rows.size(); i++)
		{
			JSONObject values = rows.getJSONObject(i);
			Row row = sheet.createRow(i + 1);
			for (int j = 0; j < keys.length; j++)
			{
				Object value = values.opt(keys[j]);
				row.createCell(j).setCellValue(value == null || value instanceof JSONNull ? "" : String.valueOf(value));
			}
		}
		return workbook;
	}
}
