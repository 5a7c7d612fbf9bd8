package fensalix;

public class Preview {

}
