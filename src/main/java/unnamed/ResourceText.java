package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceText {
	
    private static InputStream is = null;
    private String content = null;

    public ResourceText(String file) {
        //ask JAR for the file we want
        
        is = getClass().getResourceAsStream(file);

        //create file in memory to store result
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        //load file content into memory
        try {
        	//read from JAR
        	int i = 0;
            i = is.read();
            while(i != -1) {
            	bos.write(i);
            	i = is.read();
            }
            is.close();
        }
        catch(IOException E) {
          System.out.println(E.toString());
        }
        
        //turn into string
        String res = "";
        try {
        	res = new String(bos.toByteArray(), "UTF-8");
        	bos.close();
        }
        catch(Exception E) {
          System.out.println(E.toString());
        }
        
        //trim and store result
        content = res.trim();
      }

    //get a value from the content
    public final String getValue(String name) {

        String val = null;
        
        //return a blank string if file is empty
        if (content == null || content == "") return "";
        
        //search for value with name
        int valpos = ("\n" + content).indexOf( "\n" + name + "=" );
        int valposend = -1;
        //determine value length
        valposend = content.indexOf("\r\n", valpos);
        if (valposend < 0) {
        	valposend = content.indexOf("\n", valpos);
        	if (valposend < 0) valposend = content.length();
        }	
        //read value to a string
        val = "";
        if (valpos >= 0) {
        	val += content.substring(valpos + name.length() + 1, valposend);
        }
        
        //return result
        return val;
    }
}
