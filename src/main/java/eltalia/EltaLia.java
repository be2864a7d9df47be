package eltalia;

public class EltaLia {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        
    }
}
