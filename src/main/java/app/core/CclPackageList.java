/*
 * Keeps an integer id and a list of package strings and converts them to and from a JSON object
 * shaped as {"cclid": n, "package": [{"packet": s}, ...]}. fromJson reads each part inside its own
 * try block. A missing or malformed "cclid" leaves the id at 0 while the packages still load. A
 * bad array entry ends the loop, but entries read before it stay in the list. toJson writes the
 * same shape back out.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CclPackageList implements Serializable
{

    /**
     * The list is returned by reference from getPackages, and fromJson appends to it through that
     * getter.
     */
    ArrayList<String> packages = new ArrayList<>();
    /**
     * Stays 0 when the JSON has no readable "cclid".
     */
    int cclid = 0;

    public CclPackageList()
    {
    }

    public static CclPackageList fromJson(JSONObject packets)
    {
        CclPackageList model = new CclPackageList();

        try
        {
            model.setCclid(packets.getInt("cclid"));
        } catch (JSONException err)
        {
        }

        try
        {
            JSONArray pkgs = packets.getJSONArray("package");
            for (int packIndex = 0; packIndex < pkgs.length(); packIndex++)
            {

                JSONObject jsonObject = pkgs.getJSONObject(packIndex);
                model.getPackages().add(jsonObject.getString("packet"));
            }
        } catch (JSONException err)
        {
        }


        return model;

    }

    public static JSONObject toJson(CclPackageList model)
    {
        // A null model gives null rather than an empty object.
        if (model == null)
        {
            return null;
        }

        JSONObject object = new JSONObject();

        try
        {
            object.put("cclid", model.getCclid());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            JSONArray jsonArray = new JSONArray();
            for (String packet : model.getPackages())
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("packet", packet);
                jsonArray.put(jsonObject);
            }
            object.put("package", jsonArray);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return object;
    }

    public ArrayList<String> getPackages()
    {
        return packages;
    }

    public void setPackages(ArrayList<String> packages)
    {
        this.packages = packages;
    }

    public int getCclid()
    {
        return cclid;
    }

    public void setCclid(int cclid)
    {
        this.cclid = cclid;
    }


}
