package account2;

/**
 * Keys for the signed, encrypted responses (EncryptRes.dataJson); the login jobs here read none.
 */
public class CryptoHelper {
}
