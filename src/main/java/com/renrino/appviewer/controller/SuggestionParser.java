/*
 * Rebuilds the URL dropdown from two sources. The first is up to five history entries that match
 * the URL field's current text, newest match first. After them come the data attributes of the
 * suggestion elements parsed from the XML response. If parsing fails, the failure is logged and
 * the history matches are still shown.
 */
package com.renrino.appviewer.controller;

import com.renrino.appviewer.BrowserURLObject;
import com.renrino.appviewer.adapter.BrowserUrlAdapter;
import com.renrino.appviewer.utils.AppUtils;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class SuggestionParser implements Runnable {
    SuggestionParser(BrowserController owner, String xml) {
        this.owner = owner;
        this.xml = xml;
    }

    @Override
    public void run() {
        BrowserUrlAdapter adapter;
        ArrayList<BrowserURLObject> initialList = new ArrayList<BrowserURLObject>();
        ArrayList<BrowserURLObject> browserHistoryList = this.owner.browserObjects.getActiveObject().getHistoryList();
        String text = this.owner.urlText.getText().toString();

        // The match is a case-insensitive substring test, and the count stops the scan at five.
        // With eight matches, only the first five in history order are kept, and they are shown in
        // reverse.
        if ((text != null) && (browserHistoryList != null) && (browserHistoryList.size() > 0)) {
            int count = 0;

            for (BrowserURLObject item : browserHistoryList) {
                if (item == null || item.getWeburl() == null)
                    continue;

                if (item.getWeburl().toLowerCase().contains(text.toLowerCase())) {
                    initialList.add(0, item);
                    count++;
                    if (count >= 5)
                        break;
                }
            }
        }

        try {
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations where the parser supports it, so no external entities are loaded
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // The XML is read from the in-memory string; malformed input throws and is caught
            // below, and the history matches are kept.
            final Document doc = dBuilder.parse(new InputSource(new StringReader(this.xml)));

            doc.getDocumentElement().normalize();

            final NodeList nList = doc.getElementsByTagName("suggestion");

            // This return comes before the adapter is replaced, so the old dropdown stays on
            // screen.
            if (nList == null)
                return;

            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);

                if (nNode == null)
                    continue;

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;

                    // Suggestions go after the history matches and carry only their suggestion
                    // text as the URL, with null as the second argument.
                    if (eElement != null && eElement.getAttribute("data") != null)
                        initialList.add(new BrowserURLObject(eElement.getAttribute("data"), null));
                }
            }
        } catch (Exception exception) {
            AppUtils.log("Parse Google:" + exception.getMessage());
        }

        // The adapter is replaced even when the list is empty, which clears the dropdown.
        adapter = new BrowserUrlAdapter(this.owner.activity.getApplicationContext(), initialList);
        this.owner.urlHistoryList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    final BrowserController owner;
    final String xml;
}
