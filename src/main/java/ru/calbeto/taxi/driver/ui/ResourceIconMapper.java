/*
 * Turns a numeric code into a drawable resource id for HeaderView, returning 0 when the code has
 * no icon. The int overload is a single switch over scattered codes between 1 and 255. The Command
 * overload converts the command's id with CommandCodes.toCode and then runs that same switch, so
 * both paths give the same icon for the same code.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.CommandCodes;

public class ResourceIconMapper implements HeaderView {
    Context context;

    public ResourceIconMapper(Context context) {
        this.context = context;
    }

    @Override
    public int iconFor(int code) {
        // Codes 8 and 30 keep this initial icon
        int i2 = R.drawable.izmenitayonosvobozhdeniya;
        // Code 0 returns before the switch, so it yields 0 rather than the initial icon set just
        // above.
        if (code == 0) {
            return 0;
        }
        // Each case either replaces the initial icon or, for 8 and 30, breaks with it unchanged;
        // for example code 13 returns vyehal while code 8 returns izmenitayonosvobozhdeniya.
        switch (code) {
            case 1:
                i2 = R.drawable.zavershitsmenu;
                break;
            case 2:
                i2 = R.drawable.otkluchitsya;
                break;
            case 3:
                i2 = R.drawable.naliniu;
                break;
            case 7:
                i2 = R.drawable.cancelclose;
                break;
            case 8:
            case 30:
                break;
            // Codes 9 and 33 share the ostanovka drawable; likewise 7 and 249 share cancelclose,
            // and 14 and 248 share izmenitvremyaosvobozhdeniya.
            case 9:
                i2 = R.drawable.ostanovka;
                break;
            case 11:
                i2 = R.drawable.bordur;
                break;
            case 13:
                i2 = R.drawable.vyehal;
                break;
            case 14:
                i2 = R.drawable.izmenitvremyaosvobozhdeniya;
                break;
            case 16:
                i2 = R.drawable.podehal;
                break;
            case 17:
                i2 = R.drawable.sklientom;
                break;
            case 21:
                i2 = R.drawable.trevoga;
                break;
            case 22:
                i2 = R.drawable.balance;
                break;
            case 23:
                i2 = R.drawable.moyabron;
                break;
            case 24:
                i2 = R.drawable.tarify;
                break;
            case 25:
                i2 = R.drawable.vypiska;
                break;
            case 26:
                i2 = R.drawable.pozvonitklientu;
                break;
            case 27:
                i2 = R.drawable.clientnevyhodit;
                break;
            case 28:
                i2 = R.drawable.natsenka_plus;
                break;
            case 29:
                i2 = R.drawable.cenoobrazovanie;
                break;
            case 31:
                i2 = R.drawable.success;
                break;
            case 33:
                i2 = R.drawable.ostanovka;
                break;
            case 34:
                i2 = R.drawable.zakazneoplachen;
                break;
            case 37:
                i2 = R.drawable.soobshenie;
                break;
            case 38:
                i2 = R.drawable.natsenka_minus;
                break;
            case 39:
                i2 = R.drawable.zadatstoimostvruchnuyu;
                break;
            // Both 78 and 152 fall through to the same napravlineya drawable.
            case 78:
            case 152:
                i2 = R.drawable.napravlineya;
                break;
            case 151:
                i2 = R.drawable.qiwi;
                break;
            case 153:
                i2 = R.drawable.avigatoryandex;
                break;
            case 155:
                i2 = R.drawable.zanyat;
                break;
            case 156:
                i2 = R.drawable.photoosmotr;
                break;
            case 157:
                i2 = R.drawable.mms;
                break;
            case 158:
                i2 = R.drawable.svoystva;
                break;
            case 159:
                i2 = R.drawable.today;
                break;
            case 160:
                i2 = R.drawable.vchera;
                break;
            case 162:
                i2 = R.drawable.referal;
                break;
            // The four codes 240, 241, 242 and 253 share one drawable.
            case 240:
            case 241:
            case 242:
            case 253:
                i2 = R.drawable.otkazotzakaza;
                break;
            case 243:
                i2 = R.drawable.namestesmenarayona;
                break;
            case 245:
                i2 = R.drawable.novosti;
                break;
            case 246:
                i2 = R.drawable.privlekatelnye;
                break;
            case 247:
                i2 = R.drawable.rayony;
                break;
            case 248:
                i2 = R.drawable.izmenitvremyaosvobozhdeniya;
                break;
            case 249:
                i2 = R.drawable.cancelclose;
                break;
            case 250:
                i2 = R.drawable.zakazzvonka;
                break;
            case 251:
                i2 = R.drawable.bron;
                break;
            case 252:
                i2 = R.drawable.opazdyvau;
                break;
            case 254:
                i2 = R.drawable.back;
                break;
            case 255:
                i2 = R.drawable.infopozakazu;
                break;
            // Any code without a case, such as 4, 10 or 100, also yields 0, the same result as
            // code 0, so a caller cannot tell an unmapped code from an explicit no-icon code.
            default:
                i2 = 0;
                break;
        }
        return i2;
    }

    @Override
    public int iconFor(Command command) {
        // A null command yields 0 without calling CommandCodes.toCode; otherwise the command's id
        // is converted to a code and looked up in the int overload.
        if(command != null) {
            return iconFor(CommandCodes.toCode(command.id));
        }
        else {
            return 0;
        }
    }
}
