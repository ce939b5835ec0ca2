/*
 * Saves notification messages as records, but reads them with raw SQL through
 * SugarManager.GetDataTable and rebuilds each Message from the returned string columns. The column
 * order in each SELECT must stay in step with the indexes used to build the Message.
 */
package com.qualezo.msoft.mplussf.Repositories;

import android.content.Context;

import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Notification.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageRepository {
    public long Add(Message entity) {
        // Returns the id value that save yields.
        return entity.save();
    }

    public List<Message> GetAllMessages(Context context){
        List<Message> result=new ArrayList<Message>();
        String[][] dataTable= SugarManager.GetDataTable(context,"SELECT Id,Title,Body,Date,Is_Opened,Expired_Hour FROM Messages ORDER BY DATE DESC");
        for (int i=0;i<dataTable.length;i++){
            // Columns are mapped by position. Is_Opened counts as true only for the string 1, and
            // a non-numeric Expired_Hour throws NumberFormatException.
            Message message=new Message(Long.parseLong(dataTable[i][0]),dataTable[i][1],dataTable[i][2],0,false, Utils.ConvertToDate(dataTable[i][3]),"1".equals(dataTable[i][4]),Integer.parseInt(dataTable[i][5]));
            result.add(message);
        }
        return result;
    }

    public Message FindById(Context context,long Id) {
        String[][] dataTable= SugarManager.GetDataTable(context,"SELECT Id,Title,Body,Date,Is_Opened,Expired_Hour  FROM Messages WHERE Id=" + Id);
        // Reads row 0 directly, so the query must return at least one row for this Id.
        Message entity=new Message(Long.parseLong(dataTable[0][0]),dataTable[0][1],dataTable[0][2],0,false, Utils.ConvertToDate(dataTable[0][3]),"1".equals(dataTable[0][4]),Integer.parseInt(dataTable[0][5]));
        return entity;
    }

    public void Remove(long Id) {
         Message.executeQuery("DELETE FROM Messages WHERE Id="+Id);
    }

}
