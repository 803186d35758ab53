/*
 * SAX handler that turns each row element into a map built from its cell children by position:
 * cell 0 becomes id, 1 name, 2 address, 4 worktime and 5 poscount, while cell 3 is not stored.
 * startElement opens a map for each row, characters fills it while a cell is open, and endElement
 * advances the cell counter and appends the finished row to the list that getList returns.
 */
package com.renneza.mobile.traintime.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SellPosHandler extends DefaultHandler {
	private List<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>(); 
	private HashMap<String,String> row;
	private String tagName;
	private int index=0;
	private StringBuilder cell=new StringBuilder();

	public List<HashMap<String, String>> getList() {
		return list;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// index counts the cells closed so far in this row; text that comes in several calls is
		// joined, and text after a cell closes belongs to no cell.
		if("cell".equals(tagName)){
			// Each call re-puts the whole joined text, so after the last chunk the map holds the
			// full cell value.
			String text=cell.append(ch,start,length).toString();
			System.out.println("----"+index+":::"+text+"]");
			if(index==0)
				row.put("id", text);
			if(index==1){
				row.put("name", text.trim().replaceAll("\n", ""));
				System.out.println(text+"]");
			}
			
			if(index==2){
				String rep=text.trim();
				row.put("address",rep.split("http")[0].replaceAll("\\^", ""));
			}
			if(index==4)
				row.put("worktime", "营业时间："+text.trim());
			if(index==5)
				row.put("poscount", text);
		}
		
		
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		if("cell".equals(localName)){
			tagName=null;
			// Clearing the buffer here stops one cell's text from leaking into the next.
			cell.setLength(0);
			index++;
		}
		if("row".equals(localName)){
			list.add(row);
			// The row is added by reference; the next row start makes a fresh map instead of
			// reusing this one.
			index=0;
		}
		
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Any opening element replaces tagName, so once an element opens inside a cell, that
		// cell's later text is ignored.
		tagName= localName; 
		if("row".equals(tagName)){
			row=new HashMap<String, String>();
		}
		
		
	}


}
