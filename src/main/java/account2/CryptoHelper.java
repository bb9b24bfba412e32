package account2;

/**
 * Keys for the signed, encrypted responses (EncryptRes.dataJson); the login screens here read none.
 */
public class CryptoHelper {
}
