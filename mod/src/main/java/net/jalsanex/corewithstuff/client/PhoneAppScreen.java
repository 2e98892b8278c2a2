package net.jalsanex.corewithstuff.client;

/**
 * Quizia uygulamalarında kullanılan Screen sınıfları bu interface'i implement etmelidir.
 * Quizia item'larının "active" özelliği, açık ekranın bu interface'i taşıyıp taşımadığına bakar.
 */
public interface PhoneAppScreen {
}
