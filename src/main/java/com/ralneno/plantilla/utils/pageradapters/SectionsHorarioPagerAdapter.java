/*
 * Splits a list of schedule entries into weekday pages, Monday first, each page a ViewHorarioDia
 * fragment. getItem scans the whole list on every call and keeps the entries whose start date
 * falls on that page's weekday. getItemPosition makes the pager discard and rebuild every page
 * when the data set changes. numDias sets how many pages exist.
 */
package com.ralneno.plantilla.utils.pageradapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralneno.plantilla.model.Horario;
import com.ralneno.plantilla.views.horarios.ViewHorarioDia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SectionsHorarioPagerAdapter extends FragmentStatePagerAdapter {

    private List<Horario> allHorarios;
    private HashMap<String, String> dictBackground;
    private int numDias;
    private String fondoCelda;

    public SectionsHorarioPagerAdapter(FragmentManager fm, int numDias, List<Horario> allHorarios, HashMap<String,String> dictBackground, String fondocelda) {
        super(fm);
        this.numDias = numDias;
        this.allHorarios = allHorarios;
        this.dictBackground = dictBackground;
        this.fondoCelda = fondocelda;
    }

    @Override
    public Fragment getItem(int position) {

        List<Horario> horarioDia = new ArrayList<Horario>();

        for (int i=0; i<allHorarios.size(); i++) {
            Horario horario = allHorarios.get(i);

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // Start dates must be in the form "yyyy-MM-dd". If parsing fails, cal keeps the
                // current time and the entry is grouped under today's weekday.
                cal.setTime(sdf.parse(horario.getFechaInicio()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // For example, "2014-03-05" is a Wednesday, DAY_OF_WEEK 4, so it matches page 2.
            int dia = cal.get(Calendar.DAY_OF_WEEK);

            if (isCorrect(position,dia))
                horarioDia.add(horario);
        }
        // Every page receives the same dictBackground and fondoCelda.
        return ViewHorarioDia.newInstance(position,horarioDia,dictBackground,fondoCelda);
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE tells the pager that no existing page keeps its position. After
        // notifyDataSetChanged, each page is recreated through getItem with freshly filtered
        // entries.
        return POSITION_NONE;
    }

    // Page 0 is Monday; Calendar.DAY_OF_WEEK starts at Sunday = 1
    private Boolean isCorrect(int position, int dia) {
        if (position == 0 && dia==Calendar.MONDAY)
            return true;
        else if (position == 1 && dia==Calendar.TUESDAY)
            return true;
        else if (position == 2 && dia==Calendar.WEDNESDAY)
            return true;
        else if (position == 3 && dia==Calendar.THURSDAY)
            return true;
        else if (position == 4 && dia==Calendar.FRIDAY)
            return true;
        else if (position == 5 && dia==Calendar.SATURDAY)
            return true;
        else if (position == 6 && dia==Calendar.SUNDAY)
            return true;
        else
            return false;
    }

    @Override
    public int getCount() {
        // Pages beyond position 6 match no weekday, so they would be empty and have no title.
        return numDias;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Lunes";
            case 1:
                return "Martes";
            case 2:
                return "Miércoles";
            case 3:
                return "Jueves";
            case 4:
                return "Viernes";
            case 5:
                return "Sábado";
            case 6:
                return "Domingo";
        }
        return null;
    }
}
